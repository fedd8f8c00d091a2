/*
 * Callback with one method, which passes a Uri to the implementer.
 */
package se.belsanor.garberia.audit.listeners;

import android.net.Uri;

public interface OnTakePhotoListener {
        void onUriReceived(Uri uri);
}
