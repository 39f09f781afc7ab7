/*
 * One delivery address whose fields are all parcelable, so it can travel in an Intent or Bundle.
 */
package com.galmevio.shifu.data.entities

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Address(
    val id: Int,
    val addressName: String,
    val street: String,
    val house: String,
    val entrance: String,
    val floor: String,
    val apartment: String,
    val comment: String
) : Parcelable
