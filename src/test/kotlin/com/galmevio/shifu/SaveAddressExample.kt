package com.galmevio.shifu

import android.widget.EditText
import com.galmevio.shifu.view.dialog.saveaddress.SaveAddressDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Nothing in the app opens the save-address dialog yet; this example shows it from the menu screen
 * with the listener from createResult, types an address, saves it and prints what comes back.
 * Run it with `mvn -q test -Dtest=SaveAddressExample`.
 */
@RunWith(RobolectricTestRunner::class)
class SaveAddressExample {
    @Test
    fun saveAnAddress() {
        val activity = startMenu()
        val (key, listener) = SaveAddressDialog.createResult { println("Saved: $it") }
        activity.supportFragmentManager.setFragmentResultListener(key, activity, listener)
        val dialog = SaveAddressDialog()
        dialog.show(activity.supportFragmentManager, "address")
        idle()
        val view = dialog.requireView()
        mapOf(R.id.addressName to "Home", R.id.street to "Calea Victoriei", R.id.houseNumber to "12", R.id.flor to "3")
            .forEach { (id, text) -> view.findViewById<EditText>(id).setText(text) }
        Thread.sleep(250)
        idle()
        view.findViewById<android.view.View>(R.id.btnSave).performClick()
        idle()
    }
}
