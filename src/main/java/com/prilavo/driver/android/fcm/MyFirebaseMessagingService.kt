/*
 * Handles incoming push messages. Every message's sender is logged, and so is its data payload
 * when one is present. Only messages with a notification part become a system notification that
 * opens the dashboard when tapped. A data-only message is logged but not shown.
 */
package com.prilavo.driver.android.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import com.example.letsnurture.basemasterkotlinproject.util.makeLogTag
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.prilavo.driver.android.R
import com.prilavo.driver.android.activity.DashboardActivity
import java.util.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = makeLogTag(this.javaClass)

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {

        Log.i(TAG, "From: " + remoteMessage!!.from)

        if (remoteMessage.data.size > 0) {
            Log.i(TAG, "Message data payload: " + remoteMessage.data)
        }

        // The title and body come from the notification part alone, so values carried only in the
        // data payload never reach the user.
        if (remoteMessage.notification != null) {
            Log.i(TAG, "Message Notification Body: " + remoteMessage.notification!!.body)
            sendNotification(remoteMessage.notification!!)

        }
    }

    private fun sendNotification(notification: RemoteMessage.Notification) {
        val messageBody = notification.body
        val intent = Intent(this, DashboardActivity::class.java)
        // If a dashboard is already in the task, CLEAR_TOP closes the activities above it instead
        // of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // With FLAG_ONE_SHOT, this intent can be sent only once, so each notification gets its own
        // through a random request code.
        val pendingIntent = PendingIntent.getActivity(this, Random().nextInt() /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // When the notification is expanded, the big text style shows the full body; collapsed,
        // the content text shows it. Auto-cancel removes the notification on tap, which also fires
        // the one-shot intent.
        val notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setContentTitle(notification.title)
                .setColor(ContextCompat.getColor(applicationContext, R.color.colorAccent))
                .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
                .setWhen(System.currentTimeMillis())
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A fresh random ID for each message keeps notifications as separate entries rather than
        // replacing the last one, unless two random values happen to match.
        notificationManager.notify(Random().nextInt(), notificationBuilder.build())
    }
}
