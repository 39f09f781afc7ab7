/*
 * Sends info and error messages to Android's log under one fixed tag; e also logs the throwable's
 * stack trace.
 */
package com.galmevio.shifu.data.utils

import android.util.Log

object AppLogger {
    private const val TAG = "Shifu"

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun e(throwable: Throwable?) {
        Log.e(TAG, throwable?.message, throwable)
    }
}
