/*
 * Builds one checkbox per modifier of the product passed in the Intent and, when add is pressed,
 * puts a priced copy with the ticked options into the basket. The product is looked up again by
 * idProduct through EventGetProduct, falling back to the parcelled copy; newIntent builds the
 * Intent this screen expects. After adding, EventManager tells the menu to refresh its total and
 * list, then the screen closes.
 */
package com.galmevio.shifu.view.activity.impl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import com.galmevio.shifu.R
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.view.event_manager.EventManager
import com.galmevio.shifu.view.event_manager.callback.EventGetProduct
import com.galmevio.shifu.view.utils.TextHelper
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance
import kotlinx.android.synthetic.main.activity_product_modifier.*

/** Lets the user tick a product's options; the product goes into the basket with them as an entry of its own. */
class ProductModifierActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_modifier)
        // The extra is required; starting this activity without it throws at the !!.
        val extra = intent.getParcelableExtra<Product>(Constants.PRODUCT_ID)!!
        val product = EventGetProduct.getProduct(extra.idProduct) ?: extra
        modifierTitle.text = product.name
        val boxes = product.modifiers.map {
            CheckBox(this).apply {
                text = getString(R.string.modifier_option, it.name, TextHelper.getInstance().formatDoubleToPriceString(it.price), getString(R.string.currency))
                modifiersList.addView(this)
            }
        }
        btnAddModified.setOnClickListener {
            // Boxes were created in modifier order, so index i pairs each box with its modifier.
            val chosen = product.modifiers.filterIndexed { i, _ -> boxes[i].isChecked }
            val basketUseCase: BasketUseCase = KodeinX.kodein.instance()
            // Price 300.0 with ticked options of 40.0 and 20.0 becomes 360.0. Amount starts at 0,
            // so a new entry gets exactly one step; if an entry with the same options exists, that
            // entry gets the step instead.
            basketUseCase.addProduct(product.copy(price = product.price + chosen.sumOf { it.price },
                modifiers = chosen, amount = 0, isCheck = true), true)
            EventManager.getInstance().notifyTotalSumHasChanged()
            EventManager.getInstance().notifyThatProductAdded()
            finish()
        }
    }

    companion object {
        fun newIntent(context: Context, product: Product): Intent =
            Intent(context, ProductModifierActivity::class.java).putExtra(Constants.PRODUCT_ID, product)
    }
}
