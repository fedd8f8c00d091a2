package se.garberia.audit.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * {@link RetrofitBean} is a bean which instantiate retoroft. But, DI is
 * done at compile time by using AndroidAnnotations libraries. This class is
 * a dependency injection factory for {@link RetrofitBean}.
 *
 */
public final class RetrofitBean_
    extends RetrofitBean
{

    private Context context_;
    private Object rootFragment_;

    private RetrofitBean_(Context context) {
        context_ = context;
    }

    private RetrofitBean_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static RetrofitBean_ getInstance_(Context context) {
        // Built lazily on the first call; later calls return the same instance whatever context
        // they pass.
        if (instance_ == null) {
            // The notifier is cleared while the bean is built and then restored, so building it
            // never hooks into a view being set up.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept, so the shared instance does not hold on to an
            // activity.
            instance_ = new RetrofitBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static RetrofitBean_ instance_;

    private void init_() {

    }

}
