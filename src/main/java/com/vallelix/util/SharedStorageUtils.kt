/*
 * Stores the signed-in user's eid and network eid in a private preferences file; each getter
 * returns null until saveSession has run once.
 */
package com.vallelix.util

import android.content.Context

/** The signed-in user's session, kept in SharedPreferences. */
class SharedStorageUtils(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getUserEid(): String? = preferences.getString(KEY_USER_EID, null)

    fun getNetworkEid(): String? = preferences.getString(KEY_NETWORK_EID, null)

    fun saveSession(userEid: String, networkEid: String) {
        // Both keys are set in one edit and applied together; apply makes them readable at once
        // but writes to disk in the background.
        preferences.edit().putString(KEY_USER_EID, userEid).putString(KEY_NETWORK_EID, networkEid).apply()
    }

    private companion object {
        const val PREFERENCES_NAME = "session"
        const val KEY_USER_EID = "user_eid"
        const val KEY_NETWORK_EID = "network_eid"
    }
}
