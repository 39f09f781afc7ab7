// Stand-in for Anko's bundleOf (Anko is not served here); androidx.core's bundleOf does the work.
package org.jetbrains.anko

import android.os.Bundle

fun bundleOf(vararg params: Pair<String, Any?>): Bundle = androidx.core.os.bundleOf(*params)
