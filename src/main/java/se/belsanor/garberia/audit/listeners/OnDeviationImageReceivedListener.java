/*
 * Callback that is handed the Uri of an image received for a deviation.
 */
package se.belsanor.garberia.audit.listeners;

import android.net.Uri;

public interface OnDeviationImageReceivedListener {
    void onDeviationImageReceived(Uri uri);
}
