/*
 * A full-screen dialog for creating or editing an address. Each field edit is rebuilt into an
 * Address and sent to SaveAddressViewModel. The view model's LiveData streams then refill the
 * fields, supply street suggestions, enable the save button and toggle the progress indicator. The
 * edited address travels in the fragment arguments and seeds the view model's factory; without
 * one, the blank currentAddressItem seeds it. Save posts currentAddressItem to the parent fragment
 * manager under the key "address", which a listener built by createResult unpacks.
 */
package com.galmevio.shifu.view.dialog.saveaddress

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.ViewModelProvider
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.R
import com.galmevio.shifu.data.entities.Address
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.extensions.FragmentExtensions.showBackButton
import com.galmevio.shifu.extensions.TextViewExtensions.onTextChanged
import com.galmevio.shifu.extensions.TextViewExtensions.updateText
import com.galmevio.shifu.view.dialog.base.FullScreenDialogFragment
import com.galmevio.shifu.view.utils.constants.Constants
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.dialog_save_address.*
import org.jetbrains.anko.bundleOf

class SaveAddressDialog(address: Address? = null) :
    FullScreenDialogFragment(R.layout.dialog_save_address) {

    init {
        // Arguments are only set when an address is given, so a constructor call without one
        // leaves existing arguments alone.
        if (address != null) arguments = bundleOf(ARG_ADDRESS to address)
    }

    /** Kept in the arguments, so a dialog recreated after a rotation still edits its address. */
    private val address: Address? get() = arguments?.getParcelable(ARG_ADDRESS)

    companion object {
        private const val ARG_ADDRESS = "address"

        // Returns the request key paired with its listener, ready for setFragmentResultListener.
        // The key equals the literal "address" used in onBtnSaveClick. The !! throws if the result
        // bundle lacks an address.
        fun createResult(callback: (Address) -> Unit): Pair<String, FragmentResultListener> =
            ARG_ADDRESS to FragmentResultListener { _: String, bundle: Bundle ->
                val result = bundle.getParcelable<Address>(ARG_ADDRESS)!!

                callback(result)
            }
    }

    private val constants: Constants = KodeinX.kodein.instance()
    private lateinit var model: SaveAddressViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reading factory here first triggers its lazy initialiser, so the arguments are already
        // in place when the address is looked up.
        model = ViewModelProvider(this, factory)
            .get(SaveAddressViewModel::class.java)

        showBackButton(toolbar)

        itemAddressName.visibility = View.VISIBLE

        val title =
            (if (address == null) R.string.save_address else R.string.edit_address)
        collapsingToolbar.title = getString(title)
        val textSave =
            (if (address == null) R.string.create else R.string.item_basket_product_btn_change)
        btnSave.setText(textSave)

        btnSave.setOnClickListener { onBtnSaveClick() }

        // In autocomplete mode the house number is typed into the street field, so the separate
        // house inputs are hidden and street edits drive updates. Otherwise house number edits
        // drive them.
        if (constants.useAddressAutocomplete) {
            houseNumber.visibility = View.GONE
            linearHouseNumber.visibility = View.GONE

            linearHouseStreet.setHint(R.string.street_and_house)
            street.onTextChanged { onAddressChanged() }
        } else {
            houseNumber.visibility = View.VISIBLE
            linearHouseNumber.visibility = View.VISIBLE

            houseNumber.onTextChanged { onAddressChanged() }
        }

        addressName.onTextChanged { onAddressChanged() }
        entrance.onTextChanged { onAddressChanged() }
        flor.onTextChanged { onAddressChanged() }
        apartment.onTextChanged { onAddressChanged() }

        // Street edits also pass through a 200 ms debounce. In autocomplete mode a street edit
        // therefore reaches onAddressChanged twice, once at once and once after typing pauses.
        // textChanges emits the current text on subscription, so this also runs once after setup.
        disposeOnDestroy(
            street
                .textChanges()
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onAddressChanged() },
                    { AppLogger.e(it) }
                )
        )

        model.addressLiveData.observe(this) { updateAddress(it) }
        model.streetsSuggestion.observe(this) { setStreets(it) }
        // The button's enabled state comes entirely from the view model's validation.
        model.canSaveAddress.observe(this) { btnSave.isEnabled = it }
        model.progress.observe(this) { if (it) showProgress() else hideProgress() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) dismiss()

        return true
    }

    private fun onBtnSaveClick() {
        // Sends the address last received from the view model in updateAddress, not freshly read
        // field text.
        parentFragmentManager.setFragmentResult("address", bundleOf(ARG_ADDRESS to currentAddressItem))
        dismiss()
    }

    private val factory: SaveAddressFactory by lazy {
        val address = this.address ?: currentAddressItem
        KodeinX.kodein.factory<Address, SaveAddressFactory>().invoke(address)
    }

    /**
     * Id 0 with empty fields serves as the starting point for a new address; it is replaced by the
     * first address the view model emits.
     */
    private var currentAddressItem: Address = Address(0, "", "", "", "", "", "", "")

    private fun onAddressChanged() {
        // Only the id is carried over from currentAddressItem, so edits keep the id of the address
        // being edited. The last property is always sent empty.
        val address = Address(
            currentAddressItem.id,
            addressName.text.toString(),
            street.text.toString(),
            houseNumber.text.toString(),
            entrance.text.toString(),
            flor.text.toString(),
            apartment.text.toString(),
            ""
        )

        model.onAddressChanged(address)
    }

    private fun updateAddress(address: Address) {
        currentAddressItem = address

        addressName.updateText(address.addressName)
        street.updateText(address.street)
        houseNumber.updateText(address.house)
        entrance.updateText(address.entrance)
        flor.updateText(address.floor)
        apartment.updateText(address.apartment)
    }

    /**
     * Each new suggestion list replaces both the adapter and the click listener. The chosen street
     * string goes back to the view model.
     */
    private fun setStreets(streets: List<String>) {
        street.setAdapter(
            ArrayAdapter(
                requireContext(),
                R.layout.simple_spinner_dropdown_item,
                streets
            )
        )
        // The adapter filters its items, so the position refers to the filtered list
        street.setOnItemClickListener { adapterView, view, i, l ->
            model.onStreetSelected(
                adapterView.getItemAtPosition(i) as String
            )
        }
    }
}
