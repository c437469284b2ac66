/*
 * Runs messaging token work on background tasks and reports results on the main thread.
 * generatedToken reads the current token and passes it to an optional listener. unRegisterToken
 * deletes the instance ID and clears the stored device token. Its onPostExecute then calls
 * generatedToken, so the new read starts only after the deletion attempt has finished. The
 * listener therefore receives whatever token exists after unregistering, or an empty string if
 * none is available yet.
 */
package com.prilavo.driver.android.fcm

import android.content.Context
import android.os.AsyncTask
import com.google.firebase.iid.FirebaseInstanceId
import com.prilavo.driver.android.util.UserPreference
import java.io.IOException

class FirebaseUtils {

    val KEY_FCM_TOKEN = "FCM_TOKEN"

    interface OnTokenRegeneratedListener {
        fun onTokenRegenerated(token: String)
    }

    companion object {

        /**
         * Fetches the token off the main thread, then hands it to the listener, if any, on the
         * main thread; an empty text when no token is available yet.
         */
        fun generatedToken(onTokenRegeneratedListener: OnTokenRegeneratedListener?) {

            object : AsyncTask<Void, Void, String>() {
                override fun doInBackground(vararg params: Void?): String? {
                    return FirebaseInstanceId.getInstance().token
                }

                override fun onPostExecute(result: String?) {
                    super.onPostExecute(result)
                    onTokenRegeneratedListener?.onTokenRegenerated(result ?: "")
                }
            }.execute()
        }
    }

    fun unRegisterToken(context: Context, onTokenRegeneratedListener: OnTokenRegeneratedListener) {
        object : AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg voids: Void): Void? {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId()
                    // This runs only when deletion succeeds, so after an IOException the
                    // previously stored token is kept.
                    UserPreference.getInstance(context).deviceToken = ""
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                // The read runs even if deletion failed, so the listener is called in either case.
                generatedToken(onTokenRegeneratedListener)
            }
        }.execute()
    }

}
