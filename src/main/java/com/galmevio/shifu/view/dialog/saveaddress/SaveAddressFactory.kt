/*
 * Returns a SaveAddressViewModel built from the address and constants for any requested class, so
 * it fits only requests for that view model.
 */
package com.galmevio.shifu.view.dialog.saveaddress

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galmevio.shifu.data.entities.Address
import com.galmevio.shifu.view.utils.constants.Constants

class SaveAddressFactory(private val address: Address, private val constants: Constants) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SaveAddressViewModel(address, constants) as T
}
