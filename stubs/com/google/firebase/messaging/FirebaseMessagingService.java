// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a Service whose callbacks FCM's part (a test or the example) calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * FCM has issued a new token to this app; it becomes the token FirebaseInstanceId answers.
     */
    public void onNewToken(String token) {
        FirebaseInstanceId.getInstance().setToken(token);
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }
}
