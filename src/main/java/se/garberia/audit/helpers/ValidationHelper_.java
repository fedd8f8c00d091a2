/*
 * Provides the single ValidationHelper instance. The first call of getInstance_ creates it from
 * the application context and copies that context into the injected field that the message lookups
 * use. Every later call returns that same object, whatever context it passes.
 */
package se.garberia.audit.helpers;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValidationHelper_
    extends ValidationHelper
{

    private Context context_;
    private Object rootFragment_;

    private ValidationHelper_(Context context) {
        context_ = context;
    }

    private ValidationHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ValidationHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is detached while the instance is built and put back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored, so the shared instance holds no activity and
            // resource lookups outlive any one screen.
            instance_ = new ValidationHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static ValidationHelper_ instance_;

    private void init_() {
        context = context_;
    }

}
