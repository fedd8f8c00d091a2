/*
 * Concrete subclass of ActivityAdminSearch that works with the AndroidAnnotations runtime.
 * onCreate fills the application, service and adapter fields. Each setContentView then fires
 * onViewChanged, which binds the views and calls init. The UI-thread methods are overridden to
 * post the parent body to the main thread, and search is overridden to run the parent body on a
 * background executor. The static intent methods return an IntentBuilder_ that starts this
 * activity from a Context, a platform Fragment or a support Fragment.
 */
package se.garberia.audit.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.garberia.audit.ApplicationAudit_;
import se.garberia.audit.R;
import se.garberia.audit.adapters.AdapterRecyclerViewWorkplace_;
import se.garberia.audit.model.Workplace;
import se.garberia.audit.service.LoginService_;

public final class ActivityAdminSearch_
    extends ActivityAdminSearch
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store behind the BeanHolder interface; within this class only putBean writes to it.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> ,Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier while init_ runs, so registerOnViewChangedListener
        // registers with it. The previous notifier is restored once super.onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means onViewChanged, and so init, sees the fields that init_ has
        // already filled.
        setContentView(R.layout.activity_workplace);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type only fails where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = ApplicationAudit_.getInstance();
        loginService = LoginService_.getInstance_(this);
        workplaceAdapter = AdapterRecyclerViewWorkplace_.getInstance_(this, null);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies after the parent sets the layout, so views are
        // bound again and init runs again on every layout change.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityAdminSearch_.IntentBuilder_ intent(Context context) {
        return new ActivityAdminSearch_.IntentBuilder_(context);
    }

    public static ActivityAdminSearch_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityAdminSearch_.IntentBuilder_(fragment);
    }

    public static ActivityAdminSearch_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityAdminSearch_.IntentBuilder_(supportFragment);
    }

    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the three views by id before init runs, because init uses all three.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerview));
        mProgressView = ((View) hasViews.internalFindViewById(R.id.progress));
        noResult = ((TextView) hasViews.internalFindViewById(R.id.noresult));
        init();
    }

    public void onSearch() {
        // Posts the parent method to the UI thread with zero delay, so even a call made on the UI
        // thread runs later. initAdapter, setRecyclerView and setStartList follow the same
        // pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAdminSearch_.super.onSearch();
            }

        }, 0L);
    }

    void initAdapter() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAdminSearch_.super.initAdapter();
            }

        }, 0L);
    }

    void setRecyclerView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAdminSearch_.super.setRecyclerView();
            }

        }, 0L);
    }

    /**
     * Parameters are final so the Runnable can capture them; the parent sees exactly the values
     * passed to this call.
     */
    void setStartList(final String title, final List<Workplace> newList) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAdminSearch_.super.setStartList(title, newList);
            }

        }, 0L);
    }

    public void search(final String value) {
        // Runs the parent search on BackgroundExecutor. Any Throwable goes to the default uncaught
        // exception handler instead of being lost on the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ActivityAdminSearch_.super.search(value);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds an Intent for ActivityAdminSearch_ and remembers which kind of caller it came from,
     * so the result can go back to that caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityAdminSearch_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ActivityAdminSearch_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityAdminSearch_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityAdminSearch_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries a support fragment first, then a platform fragment, then an Activity context.
            // A plain Context cannot receive results, so there the request code is dropped and the
            // activity is simply started. The support fragment path does not pass lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
