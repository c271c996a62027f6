// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService: the push host (a test) calls
// onMessageReceived on the started service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public abstract void onMessageReceived(RemoteMessage remoteMessage);

    /** Nothing binds here: messages come through onMessageReceived. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
