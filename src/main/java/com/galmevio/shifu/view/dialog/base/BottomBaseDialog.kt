/*
 * Wraps an AlertDialog builder so callers can set a title, a message and two buttons by resource
 * id before calling show.
 */
package com.galmevio.shifu.view.dialog.base

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

class BottomBaseDialog(context: Context) {
    private val builder = AlertDialog.Builder(context)

    fun setTitle(titleId: Int) {
        builder.setTitle(titleId)
    }

    fun setMessage(messageId: Int) {
        builder.setMessage(messageId)
    }

    fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?) {
        builder.setPositiveButton(textId, listener)
    }

    fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?) {
        builder.setNegativeButton(textId, listener)
    }

    /**
     * Each call builds a new dialog from the builder's current settings, so setters called
     * afterwards affect only later shows.
     */
    fun show(): AlertDialog = builder.show()
}
