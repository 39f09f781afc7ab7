/*
 * Declares the menu screen's presenter actions: view binding, call button, point spinner and
 * search.
 */
package com.galmevio.shifu.presenter.base

import com.galmevio.shifu.presenter.contracts.MenuContract

interface IMenuPresenter {

    fun bindView(contract: MenuContract)

    fun unbindView()

    fun onBtnCallClick()

    fun onPointSpinnerClick()

    fun onSearchTextChanged(text: String)
}
