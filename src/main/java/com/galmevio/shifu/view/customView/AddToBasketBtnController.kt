/*
 * Finds the add button and the quantity stepper in a product view and swaps between them:
 * buttonType true shows the stepper, false the single button.
 */
package com.galmevio.shifu.view.customView

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.galmevio.shifu.R
import com.galmevio.shifu.domain.model.shifu.Product

/** The add button, or, once the product is in the basket, minus, quantity and plus. */
class AddToBasketBtnController(view: View) {
    val btnPlus: View = view.findViewById(R.id.btnPlus)
    val btnMinus: View = view.findViewById(R.id.btnMinus)
    val btnAddToBasket: TextView = view.findViewById(R.id.btnAddToBasket)
    private val quantity: TextView = view.findViewById(R.id.quantity)

    /**
     * Visibility is reapplied on every assignment; GONE drops the hidden side from layout instead
     * of leaving a gap.
     */
    var buttonType: Boolean = false
        set(value) {
            field = value
            btnAddToBasket.visibility = if (value) View.GONE else View.VISIBLE
            for (stepper in listOf(btnMinus, quantity, btnPlus)) stepper.visibility = if (value) View.VISIBLE else View.GONE
        }

    fun setQuantityForProduct(product: Product) {
        // Shows the raw amount, so with a step of 2 the count reads 2, 4, 6.
        quantity.text = product.amount.toString()
    }

    fun setChooseBtnText() {
        btnAddToBasket.setText(R.string.choose)
    }

    fun setWantBtnText() {
        btnAddToBasket.setText(R.string.want)
    }

    fun setBigStyle() {
        for (view in listOf(btnAddToBasket, quantity)) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
    }
}
