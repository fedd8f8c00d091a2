/*
 * Reports whether the device has an active network that is connected or still connecting, asking
 * the system ConnectivityManager through the application context.
 */
package se.belsanor.garberia.audit.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import lombok.Data;

import se.belsanor.garberia.audit.ApplicationAudit;

@Data
public class ConnectivityHelper {

    public static boolean isOnline(ApplicationAudit app) {
        try {
            ConnectivityManager cm = (ConnectivityManager)app.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null result means there is no active network, and any exception is swallowed, so
            // both cases fall through to false.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception ex) {
        }

        return false;
    }
}
