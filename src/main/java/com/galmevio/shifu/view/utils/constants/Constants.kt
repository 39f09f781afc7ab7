/*
 * A mutable holder for feature switches, bonus and category rules, delivery terminals, phones,
 * streets and the award balance. One shared instance is registered with init and read back with
 * getInstance. Tests build their own instances and change fields between binds.
 */
package com.galmevio.shifu.view.utils.constants

import com.galmevio.shifu.data.net.api.firebaseAPI.responces.ApiSettings
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.MenuType
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.ProductsAllergens

/**
 * The app's settings. The Application fills one instance from the bundled settings asset, which
 * stands in for the remote configuration.
 */
open class Constants {
    /**
     * Open and read through a getter, so subclasses can return a different default language.
     */
    open val defaultAppLanguage: String get() = "en"

    var isIiko = false
    var isFirebase = false
    var isFrontPad = false
    var isWishList = true
    var isBonuses = true
    var hideBonusesReceived = false
    var isDiscounts = false
    var isShowCaloriesInProduct = true
    var isSaveStatisticToGAI = false
    var analyticsId = ""
    var blockModifiers = false
    var useAddressAutocomplete = false
    var showPointsOnProductsScreen = true
    var brandType = 0

    var productDescription: Map<String, String> = emptyMap()
    var noBonusesForProductsId: List<String> = emptyList()
    var noBonusesForCategoriesId: List<String> = emptyList()
    var defaultProducts: List<String> = emptyList()
    var defaultProductsZero: List<String> = emptyList()
    var productsAllergens: ProductsAllergens? = null

    var selectedDeliveryTerminal: DeliveryTerminal? = null
    /**
     * Never null, unlike selectedDeliveryTerminal, which starts as null.
     */
    var currentDeliveryTerminal = DeliveryTerminal()
    var firstDeliveryTerminals: List<DeliveryTerminal> = emptyList()
    var activeDeliveryTerminals: List<DeliveryTerminal> = emptyList()
    var menuTypes: List<MenuType>? = null
    var phones: List<String> = emptyList()

    var categoriesOrder: List<String> = emptyList()
    var hiddenCategories: List<String> = emptyList()
    var customCategory = ""
    var apiSettings = ApiSettings()

    /** The user's award balance, which award products in the basket may not exceed. */
    var awards = 0
    /** Streets offered while an address is typed. */
    var streets: List<String> = emptyList()

    companion object {
        // The Intent extra key under which the menu row passes the chosen product to the details
        // screen.
        val PRODUCT_ID = "product_id"

        // Because this is lateinit, calling getInstance before init throws
        // UninitializedPropertyAccessException.
        private lateinit var instance: Constants

        fun getInstance(): Constants = instance

        // Replaces any earlier instance; callers that still hold the old instance keep using it.
        fun init(constants: Constants) {
            instance = constants
        }
    }
}
