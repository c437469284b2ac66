/*
 * Covers token handling and incoming messages. FirebaseInstanceIDService stores a device token in
 * UserPreference. FirebaseUtils hands tokens to a listener on the main thread and hands over a new
 * token on unregister. MyFirebaseMessagingService posts a system notification only for messages
 * that have a notification part. Messages reach the service as a RemoteMessage in EXTRA_MESSAGE on
 * its start intent. Posted notifications are read back from the shadowed NotificationManager.
 */
package com.prilavo.driver.android.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.support.v4.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService.EXTRA_MESSAGE
import com.google.firebase.messaging.RemoteMessage
import com.prilavo.driver.android.R
import com.prilavo.driver.android.activity.DashboardActivity
import com.prilavo.driver.android.idleUntil
import com.prilavo.driver.android.util.UserPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * A getter, so each read returns the token stored at that moment, not the one at construction.
     */
    private val stored get() = UserPreference.getInstance(app).deviceToken

    /**
     * Builds, creates and starts the messaging service with an intent that carries the message in
     * EXTRA_MESSAGE.
     */
    private fun receive(message: RemoteMessage) = Robolectric.buildService(MyFirebaseMessagingService::class.java,
            Intent(app, MyFirebaseMessagingService::class.java).putExtra(EXTRA_MESSAGE, message)).create().startCommand(0, 1)

    /** Collects what the listener is handed, with whether it came on the main thread. */
    private class Tokens : FirebaseUtils.OnTokenRegeneratedListener {
        // Each entry pairs a token with whether it arrived on the main looper.
        val handed = mutableListOf<Pair<String, Boolean>>()
        override fun onTokenRegenerated(token: String) {
            handed += token to (Looper.myLooper() == Looper.getMainLooper())
        }
    }

    @Test
    fun tokenIsStoredHandedOnAndRenewedOnUnregister() {
        // Starting the token service is what stores the first token.
        Robolectric.buildService(FirebaseInstanceIDService::class.java).create().startCommand(0, 1)
        val token = stored
        assertTrue(token.isNotEmpty())

        val tokens = Tokens()
        FirebaseUtils.generatedToken(tokens)
        idleUntil { tokens.handed.isNotEmpty() }
        // The listener must get the stored token exactly once, on the main thread.
        assertEquals(listOf(token to true), tokens.handed)

        FirebaseUtils().unRegisterToken(app, tokens)
        idleUntil { tokens.handed.size == 2 }
        // Unregistering clears the stored token to empty. It also hands the same listener a second
        // token on the main thread, non-empty and different from the first.
        assertEquals("", stored)
        val (renewed, onMain) = tokens.handed[1]
        assertTrue(onMain && renewed.isNotEmpty())
        assertNotEquals(token, renewed)
    }

    @Test
    fun notificationMessageIsPostedAndOpensDashboard() {
        receive(RemoteMessage("sender", mapOf("trip" to "1"), RemoteMessage.Notification("Trip", "Your ride has started")))
        val posted = notifications.allNotifications.single()
        assertEquals("Trip", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Your ride has started", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Color, small icon and the content intent's target are all checked; tapping the
        // notification must open DashboardActivity.
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent), posted.color)
        assertEquals(R.mipmap.ic_launcher_round, posted.smallIcon.resId)
        assertEquals(DashboardActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun notificationWithoutBodyIsPosted() {
        // A null body still posts a notification that carries the title.
        receive(RemoteMessage("sender", emptyMap(), RemoteMessage.Notification("Trip", null)))
        assertEquals("Trip", notifications.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun dataOnlyMessagePostsNothing() {
        // A message with data but no notification part must post nothing.
        receive(RemoteMessage("sender", mapOf("trip" to "1"), null))
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
