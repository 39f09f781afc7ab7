/*
 * Shows an alert with a message and one OK button; pressing OK calls the constructor's callback,
 * always with true.
 */
package com.galmevio.shifu.view.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

class ShowAlert(private val callback: AlertCallback) {
    interface AlertCallback {
        fun onSuccess(mBoolean: Boolean)
    }

    fun showAlertOk(context: Context, message: String): AlertDialog = AlertDialog.Builder(context)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok) { _, _ -> callback.onSuccess(true) }
        .show()
}
