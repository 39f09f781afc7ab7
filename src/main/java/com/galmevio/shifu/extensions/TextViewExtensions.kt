package com.galmevio.shifu.extensions

import android.widget.TextView
import androidx.core.widget.doOnTextChanged

object TextViewExtensions {
    fun TextView.onTextChanged(block: () -> Unit) {
        doOnTextChanged { _, _, _, _ -> block() }
    }

    /** Sets the text only when it differs, so the cursor and the watchers stay put otherwise. */
    fun TextView.updateText(text: String) {
        if (this.text.toString() != text) setText(text)
    }
}
