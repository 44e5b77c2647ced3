/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a Service whose
 * onMessageReceived and onNewToken the app overrides; whoever plays FCM's part calls them.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // FCM's own service returns a binder here.
        return null;
    }
}
