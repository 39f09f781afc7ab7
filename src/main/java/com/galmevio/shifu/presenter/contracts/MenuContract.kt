/*
 * Declares the calls a menu presenter makes on its screen, each handing over data to display or a
 * category to scroll to; MainActivity implements it.
 */
package com.galmevio.shifu.presenter.contracts

import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.data.net.api.firebaseAPI.promotions.entities.Banner
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal

interface MenuContract {
    fun showSpinnerTitle(title: String)
    fun showPhones(phones: List<String>)
    fun showSpots(current: DeliveryTerminal, terminals: List<DeliveryTerminal>)
    fun showMenu(categories: List<Category>)
    fun showBanners(banners: List<Banner>)
    fun showCustomCategory(categoryId: String)
}
