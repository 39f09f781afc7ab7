/*
 * Redraws the time left as hours, minutes and seconds by reposting itself through postDelayed.
 */
package com.galmevio.shifu.view.customView

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.galmevio.shifu.domain.model.shifu.Product

/** Counts down each second to the product's endDate. */
class CustomTimer(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var endDate = 0L

    private val tick = object : Runnable {
        override fun run() {
            // Floored to whole seconds and clamped at zero: 3,725,000 ms left shows 01:02:05; once
            // none is left, no further tick is posted.
            val left = maxOf(0L, endDate - System.currentTimeMillis()) / 1000
            text = String.format("%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60)
            if (left > 0) postDelayed(this, 1000)
        }
    }

    fun setTimer(product: Product) {
        // Cancels a pending tick from an earlier product; with no endDate the old text stays and
        // nothing restarts.
        removeCallbacks(tick)
        endDate = product.endDate ?: return
        tick.run()
    }
}
