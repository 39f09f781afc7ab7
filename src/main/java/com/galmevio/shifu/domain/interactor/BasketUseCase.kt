package com.galmevio.shifu.domain.interactor

import com.galmevio.shifu.data.dbSQL.impl.BasketDataBase
import com.galmevio.shifu.domain.model.shifu.Product

/**
 * The basket. An entry is a product with its chosen modifiers, so one product can have several
 * entries; each change is saved at once.
 */
class BasketUseCase(private val dataBase: BasketDataBase) {
    private val products = dataBase.loadProducts().toMutableList()

    val productList: List<Product> get() = products

    private fun entry(product: Product) = product.id + product.modifiers.joinToString("") { "|" + it.id }

    /** With increase, one more step goes into the product's entry, which is this product when it has none yet. */
    fun addProduct(product: Product, increase: Boolean) {
        val entry = products.firstOrNull { entry(it) == entry(product) } ?: product
        if (increase) entry.increaseQuantity()
        updateProductDB(entry)
    }

    fun updateProductDB(product: Product) {
        val index = products.indexOfFirst { entry(it) == entry(product) }
        if (index < 0) products.add(product) else products[index] = product
        dataBase.saveProduct(entry(product), product)
    }

    fun removeOnceProduct(product: Product) {
        products.removeAll { entry(it) == entry(product) }
        dataBase.removeProduct(entry(product))
    }

    /** Puts the saved amounts onto the menu's products, which then stand for their entries. */
    fun restoreInto(menu: List<Product>) {
        for (product in menu) {
            val index = products.indexOfFirst { entry(it) == entry(product) }
            if (index < 0) continue
            product.amount = products[index].amount
            product.isCheck = products[index].isCheck
            products[index] = product
        }
    }
}
