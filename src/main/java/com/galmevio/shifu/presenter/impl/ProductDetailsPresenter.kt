/*
 * Forwards a product screen's basket and wish-list actions to BasketUseCase and WishListDataBase;
 * setView stores the activity and unbindView releases it, so it is not held after it ends.
 */
package com.galmevio.shifu.presenter.impl

import com.galmevio.shifu.data.dbSQL.impl.WishListDataBase
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.view.activity.base.BaseActivity

class ProductDetailsPresenter(
    private val basketUseCase: BasketUseCase,
    private val wishListDataBase: WishListDataBase,
    val preferencesManager: IPreferencesManager
) {
    private var view: BaseActivity? = null

    fun setView(view: BaseActivity) {
        this.view = view
    }

    fun unbindView() {
        view = null
    }

    /**
     * Adds one quantity step to the matching basket entry, or makes this product the entry when
     * none matches.
     */
    fun toOrder(product: Product) = basketUseCase.addProduct(product, true)

    fun updateProduct(product: Product) = basketUseCase.updateProductDB(product)

    /**
     * Drops the whole entry with these modifiers, whatever its amount.
     */
    fun removeProduct(product: Product) = basketUseCase.removeOnceProduct(product)

    fun addProductToWish(product: Product) {
        product.isWishCheck = true
        wishListDataBase.addProduct(product)
    }

    fun removeProductFromWish(product: Product) {
        product.isWishCheck = false
        wishListDataBase.removeProductFromDB(product)
    }
}
