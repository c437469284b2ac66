// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging): the message comes in the
// starting intent's EXTRA_MESSAGE extra instead of from Google's servers.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String EXTRA_MESSAGE = "com.google.firebase.messaging.EXTRA_MESSAGE";

    public void onMessageReceived(RemoteMessage message) {}

    @Override
    @SuppressWarnings("deprecation")
    public int onStartCommand(Intent intent, int flags, int startId) {
        onMessageReceived(intent.<RemoteMessage>getParcelableExtra(EXTRA_MESSAGE));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
