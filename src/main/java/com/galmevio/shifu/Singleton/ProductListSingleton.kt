/*
 * Indexes the menu's product lists by category id, walking nested subcategories depth first, and
 * picks out two featured lists whose product ids are named in the settings.
 */
package com.galmevio.shifu.Singleton

import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.view.utils.constants.Constants

/** The loaded menu: its categories and every known product, by category id. */
class ProductListSingleton(val categories: List<Category>, constants: Constants) {
    private val productList = mutableMapOf<String, List<Product>>()

    init {
        // Recurses through subCategories; if two categories share an id, the later list overwrites
        // the earlier one.
        fun collect(list: List<Category>): Unit = list.forEach {
            productList[it.id] = it.products
            collect(it.subCategories)
        }
        collect(categories)
    }

    fun getProductList(): Map<String, List<Product>> = productList

    /**
     * Declared after init, and initializers run in order, so productList is already filled here;
     * moved above init this would be empty.
     */
    val defaultProducts: List<Product> = productList.values.flatten().filter { it.id in constants.defaultProducts }

    val defaultProductsZero: List<Product> = productList.values.flatten().filter { it.id in constants.defaultProductsZero }
}
