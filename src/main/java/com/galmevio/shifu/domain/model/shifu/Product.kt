/*
 * One menu item and, as a copy with chosen modifiers and an amount, one basket entry; it is
 * parcelable for Intents and Gson-serialisable for the basket table.
 */
package com.galmevio.shifu.domain.model.shifu

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Product(
    val id: String = "",
    val idProduct: String = "",
    val name: String = "",
    val categoryName: String? = null,
    val categoryId: String = "",
    val price: Double = 0.0,
    val oldPrice: Double = 0.0,
    val discountValue: Double = 0.0,
    var isCheck: Boolean = false,
    var isWishCheck: Boolean = false,
    var amount: Int = 0,
    val quantityStep: Int = 1,
    val minQuantity: Int = 0,
    /** Double.MAX_VALUE means the stock is not tracked. */
    val storageLeftovers: Double = Double.MAX_VALUE,
    val needAwards: Boolean = false,
    val needAwardsCount: Int = 0,
    val photo: String? = null,
    val description: List<String>? = null,
    val fatAmount: Double = 0.0,
    val carbohydratesAmount: Double = 0.0,
    val proteinsAmount: Double = 0.0,
    val energyAmount: Double = 0.0,
    /** Epoch milliseconds when the promotion ends. */
    val endDate: Long? = null,
    val orderSort: Int = 0,
    val isChangeable: Boolean = true,
    /** The options offered in the menu, or the ones chosen for a basket entry. */
    val modifiers: List<Modifier> = emptyList()
) : Parcelable {
    fun isDiscount() = discountValue > 0

    fun hasStorageLeftovers() = storageLeftovers != Double.MAX_VALUE

    fun hasModifications() = modifiers.isNotEmpty()

    /**
     * Quantities move in quantityStep units: with a step of 2, amount goes 0, 2, 4.
     */
    fun increaseQuantity() {
        amount += quantityStep
    }

    /**
     * Clamped at zero: with amount 1 and step 2 the result is 0, not -1.
     */
    fun decreaseQuantity() {
        amount = maxOf(0, amount - quantityStep)
    }
}

/**
 * One option for a product; when chosen, its price is added to the product's price.
 */
@Parcelize
data class Modifier(val id: String = "", val name: String = "", val price: Double = 0.0) : Parcelable
