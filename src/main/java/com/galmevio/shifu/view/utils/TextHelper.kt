/*
 * Turns prices, bonuses, leftovers and BigDecimals into text with at most two decimals and no
 * trailing zeros, so 32.0 becomes 32 and 9.50 becomes 9.5, using the default locale's separator.
 */
package com.galmevio.shifu.view.utils

import android.content.Context
import com.galmevio.shifu.R
import com.galmevio.shifu.domain.model.shifu.Product
import java.math.BigDecimal
import java.text.DecimalFormat

class TextHelper {
    /**
     * Each access builds a new DecimalFormat, so no formatter instance is shared between calls.
     */
    private val format get() = DecimalFormat("0.##")

    fun createNameForProduct(context: Context, product: Product): CharSequence = product.name

    fun createStorageLeftoversText(context: Context, product: Product): CharSequence =
        context.getString(R.string.storage_leftovers, format.format(product.storageLeftovers))

    fun formatDoubleToPriceString(value: Double): String = format.format(value)

    fun formatBigDecimalToString(value: BigDecimal): String = format.format(value)

    fun formatDoubleToBonusesString(value: Double): String = format.format(value)

    companion object {
        private val instance = TextHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
