/*
 * Turns a color resource id into a color int through ContextCompat.
 */
package com.galmevio.shifu.view.utils

import android.content.Context
import androidx.core.content.ContextCompat

object ResourcesHelper {
    fun getColor(context: Context, colorId: Int): Int = ContextCompat.getColor(context, colorId)
}
