/*
 * Sends checkout and purchase events to Firebase Analytics and to Facebook app events, looking up
 * both loggers from KodeinX.kodein on each call. The init, registration, login and basket hooks
 * are empty open methods that subclasses may override. Both logging methods return at once when
 * logEnable is false. Firebase gets one event for the whole basket, while Facebook gets one event
 * per product.
 */
package com.galmevio.shifu.data.utils

import android.content.Context
import android.os.Bundle
import android.os.Parcelable

import com.facebook.appevents.AppEventsLogger
import com.github.salomonbrys.kodein.instance
import com.google.firebase.analytics.FirebaseAnalytics
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.Product

import java.math.BigDecimal
import java.util.Currency

open class Analytic() {

    open fun init(context: Context) {
    }

    open fun logRegistration() {
    }

    open fun logLogin() {
    }

    open fun logBasketOpened() {
    }

    open fun logInitiatedCheckout(products: List<Product>, sum: Double, currencyCode: String) {
        // Properties are set during construction, so any call made after that sees logEnable as
        // true.
        if (!logEnable) {
            return
        }
        // This single Firebase event carries the basket total; for example, three products give
        // one begin_checkout event and three Facebook events.
        val bundleFirebase: Bundle = Bundle()
        bundleFirebase.run {
            putString("coupon", "")
            putString("currency", currencyCode)
            putDouble("value", sum)
        }
        KodeinX.kodein.instance<FirebaseAnalytics>().logEvent("begin_checkout", bundleFirebase)
        products.forEach {
            val bundle: Bundle = Bundle()
            bundle.run {
                putString("fb_content_id", it.id)
                putString("fb_content_type", it.categoryName)
                putInt("fb_num_items", it.amount)
                putString("fb_description", it.name)
                putString("fb_currency", currencyCode)
            }
            // The value passed is the product's unit price, not price times amount; the amount
            // goes separately as fb_num_items, so two items at 150.0 log 150.0 with fb_num_items
            // 2.
            KodeinX.kodein.instance<AppEventsLogger>().logEvent("fb_mobile_initiated_checkout", it.price, bundle)
        }
    }

    open fun logECommercePurchase(orderId: String, products: List<Product>, sum: Double, currencyCode: String) {
        if (!logEnable) {
            return
        }
        val bundleFirebase: Bundle = Bundle()
        // One item Bundle is built per product, in list order; an empty list gives an empty items
        // array.
        val items = Array<Parcelable>(products.size) { i ->
            Bundle().apply {
                val product: Product = products[i]
                putString("item_id", product.id)
                putString("item_name", product.name)
                putString("item_category", product.categoryName)
                putDouble("price", product.price)
                // The Int amount is widened to Long here, while the Facebook bundle below keeps it
                // as Int.
                putLong("quantity", product.amount.toLong())
            }
        }
        bundleFirebase.run {
            putString("transaction_id", orderId)
            putString("affiliation", "")
            putString("currency", currencyCode)
            putDouble("value", sum)
            putDouble("tax", 0.0)
            putDouble("shipping", 0.0)
            putString("coupon", "")
            putParcelableArray("items", items)
        }
        KodeinX.kodein.instance<FirebaseAnalytics>().logEvent("purchase", bundleFirebase)
        products.forEach {
            val bundle: Bundle = Bundle()
            bundle.run {
                putInt("fb_num_items", it.amount)
                putString("fb_content_type", it.categoryName)
                putString("fb_description", it.name)
                putString("fb_content_id", it.id)
                putString("fb_currency", currencyCode)
                putString("fb_order_id", orderId)
            }
            // Currency.getInstance throws IllegalArgumentException for a code that is not ISO
            // 4217, after the Firebase purchase event has already been sent, which stops any later
            // products from being logged.
            KodeinX.kodein.instance<AppEventsLogger>()
                .logPurchase(BigDecimal.valueOf(it.price), Currency.getInstance(currencyCode), bundle)
        }
    }

    /**
     * Because it is protected, subclasses that override the hooks can read the same flag.
     */
    protected val logEnable: Boolean = true
}
