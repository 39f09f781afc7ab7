/*
 * One promotion banner; the menu screen shows a null image as a text title.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.promotions.entities

class Banner(val title: String = "", val image: String? = null, val isAvailable: Boolean = false, val order: Int = 0)
