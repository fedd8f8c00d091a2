/*
 * Provides the single ImageHelper instance. The first call of getInstance_ builds it from the
 * application context and copies that context into the injected field. Later calls return the same
 * object, whatever context they pass.
 */
package se.garberia.audit.helpers;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageHelper_
    extends ImageHelper
{

    private Context context_;
    private Object rootFragment_;

    private ImageHelper_(Context context) {
        context_ = context;
    }

    private ImageHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ImageHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is detached while the instance is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored, so the long-lived instance does not keep the
            // caller's activity alive.
            instance_ = new ImageHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static ImageHelper_ instance_;

    private void init_() {
        context = context_;
    }

}
