/*
 * Callback that delivers the Uri of a received deviation image.
 */
package se.garberia.audit.listeners;

import android.net.Uri;

public interface OnDeviationImageReceivedListener {
    public void onDeviationImageReceived(Uri uri);
}
