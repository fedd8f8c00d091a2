/*
 * Reports whether the device has an active network that is connected or connecting, and answers
 * false when there is none or the lookup throws.
 */
package se.garberia.audit.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import lombok.Data;

import se.garberia.audit.ApplicationAudit;

@Data
public class ConnectivityHelper {

    public static boolean isOnline(ApplicationAudit applicationAudit) {

        try {
            ConnectivityManager cm = (ConnectivityManager)applicationAudit
                    .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active; the resulting
            // NullPointerException is caught below and becomes false.
            return activeNetwork.isConnectedOrConnecting();
        }
        catch (Exception ex) {
            return false;
        }
    }
}
