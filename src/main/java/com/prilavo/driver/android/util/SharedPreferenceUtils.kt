/*
 * Stores and reads strings by key. Writes use apply, so they land in memory at once and reach disk
 * later.
 */
package com.prilavo.driver.android.util

import android.content.Context
import com.prilavo.driver.android.constant.USER_PREFERENCE

/**
 * Plain string values in the same USER_PREFERENCE file that UserPreference uses.
 */
class SharedPreferenceUtils(context: Context) {
    private val preferences = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE)

    fun setValue(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun getStringValue(key: String, default: String): String {
        // The default comes back when the key is missing; the elvis also covers a null from the
        // platform call.
        return preferences.getString(key, default) ?: default
    }
}
