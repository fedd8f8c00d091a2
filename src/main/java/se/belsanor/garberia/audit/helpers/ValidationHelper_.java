/*
 * Holds the single ValidationHelper for the process, created on the first request. That instance
 * gets the application context in the context field that validateDeviationAndGetErrorMessages
 * reads strings from.
 */
package se.belsanor.garberia.audit.helpers;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValidationHelper_
    extends ValidationHelper
{

    private static ValidationHelper_ instance_;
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
            // The current view notifier is cleared while the bean is built, so it registers no
            // view listener; the previous notifier is then restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used instead of the caller's, and later calls ignore
            // their argument and return the same instance.
            instance_ = new ValidationHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

}
