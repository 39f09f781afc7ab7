// Stand-in for Google Analytics' ecommerce classes (not served here), see GoogleAnalytics.kt.
package com.google.android.gms.analytics.ecommerce

class Product {
    internal val fields = linkedMapOf<String, String>()

    fun setId(id: String) = apply { fields["id"] = id }

    fun setName(name: String) = apply { fields["name"] = name }

    fun setCategory(category: String?) = apply { fields["category"] = category.toString() }

    fun setBrand(brand: String) = apply { fields["brand"] = brand }
}

class ProductAction(val action: String) {
    companion object {
        const val ACTION_DETAIL = "detail"
    }
}
