/*
 * Builds the app's shared state once at process start and publishes it through KodeinX.kodein,
 * which every screen reads afterwards. onCreate parses settings.json into FlavorConstants and
 * menu.json into categories and banners. It then forces the locale named in the settings, opens
 * the database and lays the saved basket and wish-list state onto the menu's product objects.
 * Basket entries that match a menu product become that same object, so ProductListSingleton and
 * BasketUseCase share it. Nearly everything is bound as one instance; the two presenters are built
 * afresh per request and SaveAddressFactory per address.
 */
package com.galmevio.shifu

import android.app.Application
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.galmevio.shifu.Singleton.ProductListSingleton
import com.galmevio.shifu.data.dbSQL.DataBaseHelper
import com.galmevio.shifu.data.dbSQL.impl.BasketDataBase
import com.galmevio.shifu.data.dbSQL.impl.WishListDataBase
import com.galmevio.shifu.data.entities.Address
import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.data.net.api.firebaseAPI.promotions.IPromotionsApi
import com.galmevio.shifu.data.net.api.firebaseAPI.promotions.entities.Banner
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.preference.PreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.presenter.base.IMenuPresenter
import com.galmevio.shifu.presenter.impl.MenuPresenter
import com.galmevio.shifu.presenter.impl.ProductDetailsPresenter
import com.galmevio.shifu.view.dialog.saveaddress.SaveAddressFactory
import com.galmevio.shifu.view.event_manager.EventManager
import com.galmevio.shifu.view.utils.TextHelper
import com.galmevio.shifu.view.utils.constants.Constants
import com.galmevio.shifu.view.utils.constants.FlavorConstants
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import io.reactivex.Flowable
import io.reactivex.Single
import java.util.Locale

/**
 * Sets the app up: the bundled settings and menu (standing in for the remote configuration and the
 * ordering backend), the saved basket and wish list on the menu's products, the locale and Kodein.
 */
class App : Application() {
    /**
     * Every parameter has a default, so Kotlin generates a no-argument constructor and Gson leaves
     * an absent categories or banners key as an empty list.
     */
    private class Menu(val categories: List<Category> = emptyList(), val banners: List<Banner> = emptyList())

    override fun onCreate() {
        super.onCreate()
        FacebookSdk.sdkInitialize(this)
        val gson = Gson()
        val constants: Constants = assets.open("settings.json").reader().use { gson.fromJson(it, FlavorConstants::class.java) }
        Constants.init(constants)
        val menu = assets.open("menu.json").reader().use { gson.fromJson(it, Menu::class.java) }

        /**
         * The language comes from the settings, not the device: both the JVM default locale and
         * this application's resource configuration are switched to it.
         */
        val locale = Locale(constants.defaultAppLanguage)
        Locale.setDefault(locale)
        resources.configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(resources.configuration, resources.displayMetrics)

        val dataBaseHelper = DataBaseHelper(this)
        val basketUseCase = BasketUseCase(BasketDataBase(dataBaseHelper))
        val wishListDataBase = WishListDataBase(dataBaseHelper)
        val productListSingleton = ProductListSingleton(menu.categories, constants)
        val products = productListSingleton.getProductList().values.flatten()
        /**
         * Must follow the menu load: each saved entry whose key matches a menu product hands over
         * its amount and check state and is then replaced by that menu object.
         */
        basketUseCase.restoreInto(products)
        val wished = wishListDataBase.getProductIds()
        /**
         * Wish state is rebuilt on every start, so any product whose id is not in the table is set
         * back to false.
         */
        products.forEach { it.isWishCheck = it.id in wished }
        val promotionsApi = object : IPromotionsApi {
            override val banners = Single.just(menu.banners)
        }

        /**
         * Assigned last; anything reading KodeinX.kodein before this line hits an uninitialised
         * lateinit and throws.
         */
        KodeinX.kodein = Kodein {
            bind<Constants>() with instance(constants)
            bind<TextHelper>() with instance(TextHelper.getInstance())
            bind<EventManager>() with instance(EventManager.getInstance())
            bind<BasketUseCase>() with instance(basketUseCase)
            bind<WishListDataBase>() with instance(wishListDataBase)
            bind<ProductListSingleton>() with instance(productListSingleton)
            bind<IPreferencesManager>() with instance(PreferencesManager(this@App))
            bind<AppEventsLogger>() with instance(AppEventsLogger.newLogger(this@App))
            bind<GoogleAnalytics>() with instance(GoogleAnalytics.getInstance(this@App))
            bind<FirebaseAnalytics>() with instance(FirebaseAnalytics.getInstance(this@App))
            // provider builds a new presenter per request; the three instance() calls resolve
            // BasketUseCase, WishListDataBase and IPreferencesManager by the constructor's
            // parameter types.
            bind<ProductDetailsPresenter>() with provider { ProductDetailsPresenter(instance(), instance(), instance()) }
            bind<IMenuPresenter>() with provider {
                MenuPresenter(instance(), Flowable.just(constants), promotionsApi, instance())
            }
            // factory takes the address at request time, so each caller gets a SaveAddressFactory
            // for its own address.
            bind<SaveAddressFactory>() with factory { address: Address -> SaveAddressFactory(address, constants) }
        }
    }
}
