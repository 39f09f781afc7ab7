// Stand-in for Google Analytics (play-services-analytics-impl is not served here): the tracker
// writes each hit it is sent to the Android log.
package com.google.android.gms.analytics

import android.content.Context
import android.util.Log
import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.ecommerce.ProductAction

class GoogleAnalytics private constructor() {
    fun newTracker(trackingId: String) = Tracker(trackingId)

    companion object {
        private val instance = GoogleAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}

class Tracker(private val trackingId: String) {
    private var screenName: String? = null

    fun setScreenName(screenName: String) {
        this.screenName = screenName
    }

    fun send(hit: Map<String, String>) {
        Log.i("GoogleAnalytics", "$trackingId screen=$screenName $hit")
    }
}

class HitBuilders {
    class ScreenViewBuilder {
        private val hit = linkedMapOf<String, String>()

        /**
         * Each product's fields use plain keys, so a second product overwrites the first, whereas
         * Google Analytics keeps every added product.
         */
        fun addProduct(product: Product) = apply { hit.putAll(product.fields) }

        fun setProductAction(action: ProductAction) = apply { hit["action"] = action.action }

        fun build(): Map<String, String> = hit
    }
}
