/*
 * Drives MenuPresenter with fake settings, banners and product list, and records each view call as
 * a string so whole menus can be compared. names renders a category as its id, its product names
 * and its subcategories in brackets, for example f[](g[G1]).
 */
package com.galmevio.shifu

import com.galmevio.shifu.Singleton.ProductListSingleton
import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.data.net.api.firebaseAPI.promotions.IPromotionsApi
import com.galmevio.shifu.data.net.api.firebaseAPI.promotions.entities.Banner
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.ApiSettings
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.MenuType
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.presenter.contracts.MenuContract
import com.galmevio.shifu.presenter.impl.MenuPresenter
import com.galmevio.shifu.view.utils.constants.Constants
import io.reactivex.Flowable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuPresenterTest {
    private val calls = mutableListOf<String>()
    private val contract = object : MenuContract {
        override fun showSpinnerTitle(title: String) { calls += "title $title" }
        override fun showPhones(phones: List<String>) { calls += "phones $phones" }
        override fun showSpots(current: DeliveryTerminal, terminals: List<DeliveryTerminal>) {
            calls += "spots ${current.name} ${terminals.map { it.name }}"
        }
        override fun showMenu(categories: List<Category>) { calls += "menu " + names(categories) }
        override fun showBanners(banners: List<Banner>) { calls += "banners ${banners.map { it.title }}" }
        override fun showCustomCategory(categoryId: String) {}
    }

    private fun names(categories: List<Category>): String =
        categories.joinToString(",") { it.id + it.products.map { p -> p.name } + if (it.subCategories.isEmpty()) "" else "(" + names(it.subCategories) + ")" }

    private fun category(id: String, vararg products: String, orderIiko: Int = 0, sub: List<Category> = emptyList()) =
        Category(id, id, products.mapIndexed { i, name -> Product(id = name, name = name, orderSort = -i) }, sub, orderIiko)

    private fun bind(constants: Constants, categories: List<Category>, banners: List<Banner> = emptyList()): MenuPresenter {
        val api = object : IPromotionsApi { override val banners = Single.just(banners) }
        // Settings arrive as a one-item Flowable and the promotions fake emits the given banners
        // once; idle runs right after bindView, so callers can assert as soon as bind returns.
        return MenuPresenter(inject(), Flowable.just(constants), api, ProductListSingleton(categories, constants)).also {
            it.bindView(contract)
            idle()
        }
    }

    @Test
    fun orderHidingSortingAndPruning() {
        val constants = Constants().apply {
            categoriesOrder = listOf("c", "x", "a")
            hiddenCategories = listOf("a")
        }
        val categories = listOf(category("a", "A1"), category("b", "B1", "B2"), category("c", "C1"),
            category("d", sub = listOf(category("e"))), category("f", sub = listOf(category("g", "G1"), category("h"))))
        bind(constants, categories)
        // categoriesOrder puts c first, skips the unknown x and leaves a out because it is hidden.
        // b, d and f follow in list order. d is dropped because its only subcategory e has no
        // products, and f keeps g but loses the empty h.
        assertEquals("menu c[C1],b[B2, B1],f[](g[G1])", calls.first { it.startsWith("menu") })

        constants.apiSettings = ApiSettings("transport")
        calls.clear()
        bind(constants, listOf(category("a", "A1", orderIiko = 2), category("c", "C1", orderIiko = 3), category("b", "B1", orderIiko = 1)))
        // The expected order now follows orderIiko, b at 1 and then c at 3, instead of
        // categoriesOrder, which would put c first; a stays hidden.
        assertEquals("menu b[B1],c[C1]", calls.first { it.startsWith("menu") })
    }

    @Test
    fun searchKeepsMatchingProductsAndPrunesTheRest() {
        val presenter = bind(Constants(), listOf(category("a", "Salmon", "Tuna"), category("b", sub = listOf(category("c", "salmon set")))))
        calls.clear()
        presenter.onSearchTextChanged("SALM")
        idle()
        // Matching ignores case and reaches nested products: SALM keeps Salmon and salmon set,
        // drops Tuna, and keeps b only as the parent of c.
        assertEquals("menu a[Salmon],b[](c[salmon set])", calls.first { it.startsWith("menu") })
        calls.clear()
        presenter.onSearchTextChanged("rice")
        idle()
        // Nothing matches rice, so every category is pruned and the menu call carries an empty
        // list.
        assertEquals("menu ", calls.first { it.startsWith("menu") })
    }

    @Test
    fun bannersAreTheAvailableOnesByOrderAndNoneLeavesThemAlone() {
        bind(Constants(), listOf(category("a", "A1")), listOf(Banner("late", null, true, 2), Banner("off", null, false, 0), Banner("early", null, true, 1)))
        // Only banners whose third argument is true are expected, sorted by the last number, so
        // early (1) comes before late (2).
        assertEquals(listOf("banners [early, late]"), calls.filter { it.startsWith("banners") })
        calls.clear()
        bind(Constants(), listOf(category("a", "A1")), listOf(Banner("off", null, false, 0)))
        // When no banner qualifies, showBanners is not called at all rather than called with an
        // empty list.
        assertEquals(emptyList<String>(), calls.filter { it.startsWith("banners") })
    }

    @Test
    fun titleAndSpotsFollowTheTerminalsOrTheMenuType() {
        val constants = Constants().apply {
            currentDeliveryTerminal = DeliveryTerminal("1", "Current")
            activeDeliveryTerminals = listOf(currentDeliveryTerminal, DeliveryTerminal("2", "Other"))
        }
        val presenter = bind(constants, emptyList())
        constants.selectedDeliveryTerminal = DeliveryTerminal("2", "Other")
        presenter.onPointSpinnerClick()
        idle()
        // Binding sets the title to the current terminal's name; after Other is selected, the
        // spinner click passes Other as the current spot together with all active terminals.
        assertEquals(listOf("title Current", "spots Other [Current, Other]"), calls.filterNot { it.startsWith("menu") })

        calls.clear()
        constants.showPointsOnProductsScreen = false
        constants.menuTypes = listOf(MenuType(3, "Lunch"), MenuType(0, "Dinner"))
        bind(constants, emptyList())
        constants.menuTypes = listOf(MenuType(3, "Lunch"))
        bind(constants, emptyList())
        // With points hidden, the title comes from the menu types: the first bind shows Dinner,
        // the type 0 entry, and the second bind, with only type 3, makes no title call.
        assertEquals(listOf("title Dinner"), calls.filterNot { it.startsWith("menu") })
    }
}
