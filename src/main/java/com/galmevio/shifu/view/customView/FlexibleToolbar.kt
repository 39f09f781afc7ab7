/*
 * Only a nested callback interface, reporting a toolbar item click by its integer position.
 */
package com.galmevio.shifu.view.customView

class FlexibleToolbar {
    interface OnToolbarEventObserver {
        fun onToolbarItemClick(i: Int)
    }
}
