/*
 * Stand-in for Firebase Instance ID's token service (com.google.firebase:firebase-iid), whose
 * served versions no longer have it: starting the service delivers onTokenRefresh(), as a token
 * event would, and the service then stops.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
