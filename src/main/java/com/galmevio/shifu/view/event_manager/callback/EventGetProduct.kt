package com.galmevio.shifu.view.event_manager.callback

import com.galmevio.shifu.Singleton.ProductListSingleton
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.Product
import com.github.salomonbrys.kodein.instance

class EventGetProduct {
    companion object {
        /** The menu's own instance of the product, or null when the menu has none. */
        fun getProduct(idProduct: String): Product? = KodeinX.kodein.instance<ProductListSingleton>()
            .getProductList().values.flatten().firstOrNull { it.idProduct == idProduct }
    }
}
