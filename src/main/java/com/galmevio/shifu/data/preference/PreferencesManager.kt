/*
 * Backs IPreferencesManager with the private shared-preferences file named preferences, reading
 * each value afresh on every get.
 */
package com.galmevio.shifu.data.preference

import android.content.Context

class PreferencesManager(context: Context) : IPreferencesManager {
    private val prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    override var userId: Int
        get() = prefs.getInt("userId", 0)
        set(value) = prefs.edit().putInt("userId", value).apply()
    override var userIdIiko: String
        get() = prefs.getString("userIdIiko", "")!!
        set(value) = prefs.edit().putString("userIdIiko", value).apply()
    override var userNumber: String
        get() = prefs.getString("userNumber", "")!!
        set(value) = prefs.edit().putString("userNumber", value).apply()
    override val bonusUser: String get() = prefs.getString("bonusUser", "0")!!
    /**
     * Stored as a Float and widened on read, so the percentage carries only float precision.
     */
    override val discountPercent: Double get() = prefs.getFloat("discountPercent", 0f).toDouble()
    override val menuTypeId: Int get() = prefs.getInt("menuTypeId", 0)
}
