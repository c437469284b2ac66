/*
 * Receives the messaging service's token refresh callback and saves the new token as the device
 * token in the user preferences.
 */
package com.prilavo.driver.android.fcm

import android.util.Log
import com.example.letsnurture.basemasterkotlinproject.util.makeLogTag
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.prilavo.driver.android.util.UserPreference

class FirebaseInstanceIDService : FirebaseInstanceIdService() {

    private val TAG = makeLogTag(this.javaClass)

    override fun onTokenRefresh() {
        // If no token exists yet when this fires, the !! assertion throws instead of storing
        // anything.
        val refreshedToken = FirebaseInstanceId.getInstance().token!!
        Log.i(TAG, "Refreshed token: " + refreshedToken)
        sendRegistrationToServer(refreshedToken)
    }

    private fun sendRegistrationToServer(refreshedToken: String) {
        // Replaces any token stored earlier.
        UserPreference.getInstance(this).deviceToken = refreshedToken
    }
}
