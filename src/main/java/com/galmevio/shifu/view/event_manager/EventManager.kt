/*
 * A single shared instance passes each event on to whichever listener is set at the moment, and
 * drops events while none is set.
 */
package com.galmevio.shifu.view.event_manager

import com.galmevio.shifu.domain.model.shifu.Product

/** Hands the rows' and screens' events to the menu screen that listens. */
class EventManager {
    interface Listener {
        fun notifyThatProductAdded()
        fun notifyTotalSumHasChanged()
        fun onItemClick(product: Product)
        fun showAlert(isWish: Boolean)
    }

    /**
     * Holds one listener at a time, and assigning a new one replaces the previous one.
     */
    var listener: Listener? = null

    fun notifyThatProductAdded() {
        listener?.notifyThatProductAdded()
    }

    fun notifyTotalSumHasChanged() {
        listener?.notifyTotalSumHasChanged()
    }

    fun onItemClick(product: Product) {
        listener?.onItemClick(product)
    }

    fun showAlert(isWish: Boolean) {
        listener?.showAlert(isWish)
    }

    companion object {
        /**
         * Created eagerly with the companion, so getInstance returns the same object on every
         * call.
         */
        private val instance = EventManager()

        fun getInstance() = instance
    }
}
