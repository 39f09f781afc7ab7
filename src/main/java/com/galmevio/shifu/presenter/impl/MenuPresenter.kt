/*
 * Builds the menu screen from the shared product list and the first Constants value. On bind it
 * orders, hides and filters the categories, then shows the menu, banners and custom category, and
 * it sets the spinner title. Search text runs the same pipeline again with a name filter. Every
 * subscription goes into one composite that unbindView disposes. bindView must run before the
 * other methods, because each callback uses the lateinit contract.
 */
package com.galmevio.shifu.presenter.impl

import com.galmevio.shifu.Singleton.ProductListSingleton
import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.data.net.api.firebaseAPI.promotions.IPromotionsApi
import com.galmevio.shifu.data.net.api.firebaseAPI.promotions.entities.Banner
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.MenuType
import com.galmevio.shifu.data.net.rxjava.RxCompositeDisposable
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.presenter.base.IMenuPresenter
import com.galmevio.shifu.presenter.contracts.MenuContract
import com.galmevio.shifu.view.utils.constants.Constants

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class MenuPresenter(
        private val pref: IPreferencesManager,
        private val constants: Flowable<Constants>,
        private val promotionsApi: IPromotionsApi,
        private val productListSingleton: ProductListSingleton
    ) : IMenuPresenter {
    // attrs
    private lateinit var contract: MenuContract
    /**
     * Holds every subscription this presenter starts, including the nested ones from
     * filterCategories, so unbindView can cancel them together.
     */
    private val disposable = RxCompositeDisposable()

    // interface
    override fun bindView(contract: MenuContract) {
        // Set before any subscription; reading the lateinit contract before bindView throws.
        this.contract = contract
        // Single.just reads productListSingleton.categories right away on the calling thread; the
        // schedulers only move delivery of that list to the main thread.
        disposable.add(
                Single.just(productListSingleton.categories).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ categories: List<Category> ->
                            filterCategories(categories) // список категорий с продуктами
                        }) { throwable: Throwable? -> }
        )
        disposable.add(
                constants.subscribeOn(Schedulers.io()).firstOrError()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ t: Constants ->
                            if (t.showPointsOnProductsScreen) {
                                // With points shown, the title prefers the user-selected terminal
                                // and falls back to the current one.
                                contract.showSpinnerTitle(t.selectedDeliveryTerminal?.name ?: t.currentDeliveryTerminal.name)
                            } else if (t.menuTypes != null) {
                                // Picks the menu type whose id equals the stored pref.menuTypeId.
                                val activeMenu: MenuType? = t.menuTypes
                                        ?.firstOrNull { menu -> menu.id == pref.menuTypeId }
                                // No match returns from the lambda only, leaving the title
                                // unchanged.
                                val menu: MenuType = activeMenu ?: return@subscribe
                                contract.showSpinnerTitle(menu.name)
                            }
                        }) { throwable: Throwable? -> }
        )
    }

    override fun unbindView() {
        disposable.dispose()
    }

    override fun onBtnCallClick() {
        // firstOrError takes only the first Constants emission, so each click works on a one-shot
        // snapshot; an empty flowable goes to the error callback.
        disposable.add(
                constants.subscribeOn(Schedulers.io()).firstOrError()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ t: Constants ->
                            contract.showPhones(t.phones)
                        }) { throwable: Throwable? -> }
        )
    }

    override fun onPointSpinnerClick() {
        disposable.add(
                constants.subscribeOn(Schedulers.io()).firstOrError()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ t: Constants ->
                            if (t.showPointsOnProductsScreen) {
                                // The selected terminal is preferred over the current one as the
                                // highlighted spot, as in the spinner title.
                                contract.showSpots(
                                        t.selectedDeliveryTerminal ?: t.currentDeliveryTerminal,
                                        if (t.brandType == 3) t.firstDeliveryTerminals else t.activeDeliveryTerminals)
                            } else if (t.menuTypes != null) {
                                throw NotImplementedError()
                            }
                        }) { throwable: Throwable? -> }
        )
    }
    // filtering
    override fun onSearchTextChanged(text: String) {
        // Empty text becomes a null predicate, so the name filter keeps every product and the full
        // menu returns.
        disposable.add(
                Single.just(productListSingleton.categories).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ categories: List<Category> -> filterCategories(categories, if (text.isEmpty()) null else text) }) { throwable: Throwable? -> }
        )
    }
    // logic
    private fun checkProduct(product: Product): Boolean {
        // Flattens every product list in the map again on each call; the product is accepted only
        // if an equal (==) product exists in any list.
        val list: MutableList<Product> = mutableListOf()
        productListSingleton.getProductList().forEach { list.addAll(it.value) }
        return list.any { it == product }
    }

    /**
     * Recursive: subcategories are filtered with the same predicate, and the result drops any
     * category left with neither products nor subcategories. Example: products "Soup" and "Salad"
     * with predicate "sal" keep only "Salad"; with "tea" and no subcategories the category is
     * removed.
     */
    private fun filterProducts(predicate: String?, list: List<Category>): List<Category> {
        val categories: MutableList<Category> = mutableListOf()
        for (category in list) {
            // only known products matching the search text, in their display order
            val sortedProducts = category.products
                    .filter { checkProduct(it) }
                    .filter { predicate == null || it.name.contains(predicate, ignoreCase = true) }
                    .sortedBy { it.orderSort }

            // Builds a new Category instead of changing the input, so the shared categories keep
            // their product lists for the next search.
            categories.add(Category(category.id, category.name, sortedProducts, filterProducts(predicate, category.subCategories)))
        }
        return categories.filterNot { it.products.isEmpty() && it.subCategories.isEmpty() }
    }

    protected open fun filterCategories(categories: List<Category>, predicate: String? = null ) {
        disposable.add(
                constants.subscribeOn(Schedulers.io()).firstOrError()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ t: Constants ->
                            val list = ArrayList<Category>()
                            // list holds the categories not yet placed; whatever is left after
                            // ordering and hiding goes after the ordered ones. Example: categories
                            // A, B, C with categoriesOrder [C] and hiddenCategories [B] give [C,
                            // A].
                            list.addAll(categories)
                            val orderedCategories = ArrayList<Category>()
                            // сортировка категорий
                            for (categoryId: String in t.categoriesOrder) {
                                // Ids in categoriesOrder that match no category are skipped.
                                val category: Category? = categories.firstOrNull { c: Category -> c.id == categoryId }
                                if (category != null) {
                                    orderedCategories.add(category)
                                    list.remove(category)
                                }
                            }
                            // иключение категорий
                            for (categoryId: String in t.hiddenCategories) {
                                val category: Category? = categories.firstOrNull { it.id == categoryId }
                                if (category != null) {
                                    // Hiding wins over ordering: a hidden category is taken out of
                                    // both lists.
                                    orderedCategories.remove(category)
                                    list.remove(category)
                                }
                            }
                            orderedCategories.addAll(list)
                            // When apiSettings.iikoTransport is set, the custom order is replaced
                            // by a sort on orderIiko. sortBy is stable, so equal keys keep the
                            // order built above.
                            if (t.apiSettings.iikoTransport != null && orderedCategories.size > 1) {
                                orderedCategories.sortBy { it.orderIiko } // сортировка по iiko
                            }
                            // выбор продуктов с учетом фильтра
                            val mutableCategory = filterProducts(predicate, orderedCategories)
                            contract.showMenu(mutableCategory)
                            // Runs after every showMenu, so each search text change also fetches
                            // the banners again and resets the custom category.
                            getBanners()
                            setCategory(t.customCategory)
                        }) { e: Throwable? -> AppLogger.e(e) }
        )
    }
    protected open fun getBanners() {
        // Empty lists are filtered out before the main thread, so the subscriber only sees
        // non-empty ones.
        disposable.add(
                promotionsApi.banners.subscribeOn(Schedulers.io())
                        .filter { list -> list.isNotEmpty() }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ banners: List<Banner> ->
                            val list: List<Banner> = banners.filter { it.isAvailable }.sortedBy { it.order }
                            // If no banner is available, showBanners is not called and the view
                            // keeps what it shows.
                            if (list.isNotEmpty()) {
                                contract.showBanners(list)
                            }
                        }) { throwable: Throwable? -> }

        )
    }
    /**
     * Open so subclasses can change how the custom category reaches the view.
     */
    protected open fun setCategory(categoryId: String) = contract.showCustomCategory(categoryId)
}
