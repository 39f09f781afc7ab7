// Stand-in for Firebase Analytics, which no registry here serves: it writes each event to the Android log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", name + " " + params?.keySet()?.sorted()?.joinToString(", ", "{", "}") { key ->
            val value = params.get(key)
            key + "=" + if (value is Array<*>) value.contentToString() else value
        })
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
