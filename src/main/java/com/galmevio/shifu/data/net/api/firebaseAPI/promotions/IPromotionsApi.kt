/*
 * Supplies promotion banners as a Single that emits the whole list at once.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.promotions

import com.galmevio.shifu.data.net.api.firebaseAPI.promotions.entities.Banner
import io.reactivex.Single

interface IPromotionsApi {
    val banners: Single<List<Banner>>
}
