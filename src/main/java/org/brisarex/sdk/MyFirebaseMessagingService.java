package org.brisarex.sdk;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Only data payloads reach the game, as a JSON object of the string map, delivered on
            // the GL thread. Notification-only messages are just logged.
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = new JSONObject(remoteMessage.getData());
                    Log.d(TAG, "data: " + data.toString());
                    GoogleMessaging.onReceive(data.toString());
                }
            });
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called when the registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Passes the token to the game side.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // Calls the native method directly on the service's thread, unlike
        // GoogleMessaging.getToken, which posts to the GL thread.
        GoogleMessaging.saveMessagingToken(token);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

}
