/*
 * Hands out one shared RetrofitBean, created lazily on the first getInstance_ call; the Retrofit
 * client itself is built by the superclass constructor.
 */
package se.belsanor.garberia.audit.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RetrofitBean_
    extends RetrofitBean
{
    private Context context_;
    private Object rootFragment_;
    private static RetrofitBean_ instance_;

    private RetrofitBean_(Context context) {
        context_ = context;
    }

    private RetrofitBean_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static RetrofitBean_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is detached while building and restored afterwards, keeping the
            // singleton out of the current view's wiring.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RetrofitBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        
    }

}
