/*
 * Logs the new Firebase instance ID token each time the platform reports a refresh, after the base
 * class has handled it.
 */
package se.belsanor.garberia.audit.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        Log.d("TOKEN SERVICE", FirebaseInstanceId.getInstance().getToken().toString());
    }

}
