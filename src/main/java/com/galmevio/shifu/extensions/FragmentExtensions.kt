/*
 * Connects a toolbar's back arrow to a fragment's existing menu handling.
 */
package com.galmevio.shifu.extensions

import androidx.appcompat.view.menu.ActionMenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.galmevio.shifu.R

object FragmentExtensions {
    /** The toolbar's back arrow reaches onOptionsItemSelected as the home item. */
    fun Fragment.showBackButton(toolbar: Toolbar) {
        toolbar.setNavigationIcon(R.drawable.all_btn_back)
        toolbar.setNavigationOnClickListener {
            // A synthetic ActionMenuItem carrying android.R.id.home is built on each tap, so the
            // fragment handles it in the same branch as a real home item.
            onOptionsItemSelected(ActionMenuItem(toolbar.context, 0, android.R.id.home, 0, 0, null))
        }
    }
}
