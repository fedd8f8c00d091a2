/*
 * Callback that delivers a Uri to whoever requested a photo.
 */
package se.garberia.audit.listeners;

import android.net.Uri;

public interface OnTakePhotoListener {
    public void onUriReceived(Uri uri);
}
