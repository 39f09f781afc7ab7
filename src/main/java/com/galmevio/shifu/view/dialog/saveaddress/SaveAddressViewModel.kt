/*
 * Holds the address being edited and works out from each edit whether it may be saved and which
 * configured streets match. Views send edits to onAddressChanged, or to onStreetSelected for a
 * picked suggestion, and observe the four live values.
 */
package com.galmevio.shifu.view.dialog.saveaddress

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galmevio.shifu.data.entities.Address
import com.galmevio.shifu.view.utils.constants.Constants

class SaveAddressViewModel(address: Address, private val constants: Constants) : ViewModel() {
    val addressLiveData = MutableLiveData(address)
    val streetsSuggestion = MutableLiveData<List<String>>()
    val canSaveAddress = MutableLiveData(canSave(address))
    val progress = MutableLiveData(false)

    /** The street is needed, and the house too unless the street field holds both. */
    private fun canSave(address: Address) =
        address.street.isNotBlank() && (constants.useAddressAutocomplete || address.house.isNotBlank())

    fun onAddressChanged(address: Address) {
        // This must be worked out before the value is replaced, or the address would be compared
        // with itself; edits to the house alone leave the suggestions unchanged.
        val streetChanged = address.street != addressLiveData.value?.street
        addressLiveData.value = address
        canSaveAddress.value = canSave(address)
        if (streetChanged && address.street.isNotBlank()) {
            progress.value = true
            streetsSuggestion.value = constants.streets.filter { it.contains(address.street, ignoreCase = true) }
            progress.value = false
        }
    }

    fun onStreetSelected(street: String) {
        onAddressChanged(addressLiveData.value!!.copy(street = street))
    }
}
