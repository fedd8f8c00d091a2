/*
 * Logs the current Firebase instance ID token each time Firebase reports that the token has been
 * refreshed.
 */
package se.garberia.audit.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("TOKEN SERVICE", refreshedToken.toString());
    }
}
