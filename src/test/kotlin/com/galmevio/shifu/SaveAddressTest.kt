/*
 * Robolectric tests of the address dialog and its view model. The UI tests open the dialog on the
 * menu activity through show, which registers the createResult listener so that every saved
 * address lands in results. They then type into fields and either click save or click the
 * toolbar's first child. The second test also switches the injected Constants to autocomplete
 * before showing the dialog again. The last test drives SaveAddressViewModel directly, with its
 * own Constants and no view.
 */
package com.galmevio.shifu

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.galmevio.shifu.data.entities.Address
import com.galmevio.shifu.view.dialog.saveaddress.SaveAddressDialog
import com.galmevio.shifu.view.dialog.saveaddress.SaveAddressViewModel
import com.galmevio.shifu.view.utils.constants.Constants
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SaveAddressTest {
    /**
     * Filled only by the listener registered in show; the second test relies on it still holding
     * the first save after the dialog is closed without saving.
     */
    private val results = mutableListOf<Address>()

    /**
     * A null address opens the dialog for a new address, which the first test checks through the
     * title and the Create button.
     */
    private fun show(address: Address?): View {
        val activity: FragmentActivity = startMenu()
        val (key, listener) = SaveAddressDialog.createResult { results += it }
        activity.supportFragmentManager.setFragmentResultListener(key, activity, listener)
        val dialog = SaveAddressDialog(address)
        dialog.show(activity.supportFragmentManager, "address")
        idle()
        return dialog.requireView()
    }

    private fun title(view: View) =
        view.findViewById<com.google.android.material.appbar.CollapsingToolbarLayout>(R.id.collapsingToolbar).title.toString()

    private fun View.type(id: Int, text: String) {
        findViewById<EditText>(id).setText(text)
        // The pause and idle give any delayed reaction to the text time to reach the main looper
        // before the next assertion reads button state or suggestions.
        Thread.sleep(250)
        idle()
    }

    @Test
    fun newAddressIsSavedOnceStreetAndHouseAreTyped() {
        val view = show(null)
        assertEquals("Save address", title(view))
        assertTrue(visibleTexts(view).contains("Create"))
        val save = view.findViewById<View>(R.id.btnSave)
        view.type(R.id.street, "vict")
        assertFalse(save.isEnabled)
        val street = view.findViewById<AutoCompleteTextView>(R.id.street)
        // The fragment vict matches both streets regardless of case, in this order.
        assertEquals(listOf("Calea Victoriei", "Strada Victor Babes"), (0 until street.adapter.count).map { street.adapter.getItem(it) })
        street.showDropDown()
        idle()
        assertTrue(street.isPopupShowing)
        street.listSelection = 0
        street.performCompletion()
        idle()
        assertEquals("Calea Victoriei", street.text.toString())
        view.type(R.id.houseNumber, "12")
        view.type(R.id.flor, "3")
        assertTrue(save.isEnabled)
        save.performClick()
        idle()
        // Only street, house and floor were typed, so the id stays 0 and every other field stays
        // empty.
        assertEquals(listOf(Address(0, "", "Calea Victoriei", "12", "", "3", "", "")), results)
    }

    @Test
    fun editedAddressKeepsItsIdAndBackClosesWithoutResult() {
        val view = show(Address(9, "Home", "Strada Lipscani", "5", "A", "2", "14", ""))
        assertEquals("Edit address", title(view))
        assertTrue(visibleTexts(view).containsAll(listOf("Change", "Home", "Strada Lipscani", "5", "A", "2", "14")))
        view.type(R.id.apartment, "15")
        view.findViewById<View>(R.id.btnSave).performClick()
        idle()
        // Only the apartment changes; id 9 and the untouched fields come back as given.
        assertEquals(listOf(Address(9, "Home", "Strada Lipscani", "5", "A", "2", "15", "")), results)

        // This changes the injected Constants for the rest of the test. With autocomplete on, the
        // house field is hidden and one field asks for street and house together.
        inject<Constants>().useAddressAutocomplete = true
        val again = show(Address(9, "Home", "Strada Lipscani", "5", "A", "2", "14", ""))
        assertFalse(again.findViewById<View>(R.id.houseNumber).isShown)
        assertEquals("Street and house", again.findViewById<TextInputLayout>(R.id.linearHouseStreet).hint)
        (again.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)).getChildAt(0).performClick()
        idle()
        // Clicking the toolbar's first child closes the dialog, so its view leaves the window, and
        // results still holding one entry shows that closing sent nothing.
        assertFalse(again.isAttachedToWindow)
        assertEquals(1, results.size)
    }

    @Test
    fun viewModelRules() {
        // A fresh Constants keeps this test independent of the injected instance.
        val constants = Constants().apply { streets = listOf("Strada Lipscani", "Calea Victoriei") }
        val blank = Address(0, "", "", "", "", "", "", "")
        val model = SaveAddressViewModel(blank, constants)
        assertFalse(model.canSaveAddress.value!!)
        // Upper-case input still matches. Choosing a street alone does not enable saving; the
        // house number below does.
        model.onAddressChanged(blank.copy(street = "LIPS"))
        assertEquals(listOf("Strada Lipscani"), model.streetsSuggestion.value)
        assertFalse(model.canSaveAddress.value!!)
        model.onStreetSelected("Calea Victoriei")
        assertEquals("Calea Victoriei", model.addressLiveData.value!!.street)
        model.onAddressChanged(model.addressLiveData.value!!.copy(house = "1"))
        assertTrue(model.canSaveAddress.value!!)
        assertFalse(model.progress.value!!)

        // With autocomplete on, a street field holding both street and house is enough to save,
        // and no suggestions are produced.
        constants.useAddressAutocomplete = true
        val autocomplete = SaveAddressViewModel(blank.copy(street = "Calea Victoriei 1"), constants)
        assertTrue(autocomplete.canSaveAddress.value!!)
        assertNull(autocomplete.streetsSuggestion.value)
    }
}
