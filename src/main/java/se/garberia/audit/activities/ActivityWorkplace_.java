/*
 * Connects ActivityWorkplace to its dependencies and threads. It fills the injected beans and the
 * ID extra, binds the two views once the layout is set, runs refreshData as a background task, and
 * runs setRecyclerView and setStartList on the main thread. The call order matters: onCreate
 * registers this activity as view listener and assigns the services and the extra, then
 * setContentView triggers onViewChanged, which binds the views and runs init, which starts the
 * load. IntentBuilder_ builds the intent that starts this activity, optionally with the admin
 * customer GUID.
 */
package se.garberia.audit.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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
import se.garberia.audit.model.SharedPreferenceBean_;
import se.garberia.audit.model.Workplace;
import se.garberia.audit.service.LoginService_;

public final class ActivityWorkplace_
    extends ActivityWorkplace
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra key shared by injectExtras_ and IntentBuilder_.adminCustomerGUID.
     */
    public final static String ADMIN_CUSTOMER_GUID_EXTRA = "ID";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while init_ registers the listener, and the previous
        // one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout notifies onViewChanged, so views are bound and init runs here, after
        // the beans and the extra are in place.
        setContentView(R.layout.activity_workplace);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type fails with ClassCastException where the result is
        // assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = ApplicationAudit_.getInstance();
        loginService = LoginService_.getInstance_(this);
        sharedPreferencesBean = SharedPreferenceBean_.getInstance_(this, null);
        workplaceAdapter = AdapterRecyclerViewWorkplace_.getInstance_(this, null);
        // Extras are read last, after all beans are assigned.
        injectExtras_();
    }

    /**
     * Each setContentView variant notifies the listener, so replacing the layout binds the views
     * again and reruns init.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityWorkplace_.IntentBuilder_ intent(Context context) {
        return new ActivityWorkplace_.IntentBuilder_(context);
    }

    public static ActivityWorkplace_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityWorkplace_.IntentBuilder_(fragment);
    }

    public static ActivityWorkplace_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityWorkplace_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> clazz) {
        // Returns null for a class never stored with putBean.
        return ((T) beans_.get(clazz));
    }

    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerview));
        mProgressView = hasViews.internalFindViewById(R.id.progress);
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Without the key, adminCustomerGUID keeps its previous value, which is null on first
            // creation, so refreshData then loads all organizations.
            if (extras_.containsKey(ADMIN_CUSTOMER_GUID_EXTRA)) {
                adminCustomerGUID = extras_.getString(ADMIN_CUSTOMER_GUID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reads the extra again so a new intent's GUID is used by the next refreshData.
        injectExtras_();
    }

    @Override
    void setRecyclerView() {
        // Queued on the main thread with no delay, since it touches views and is called from the
        // background load.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityWorkplace_.super.setRecyclerView();
            }

        }, 0L);
    }

    @Override
    void setStartList(final String title, final List<Workplace> workplaces) {
        // Same main-thread hop as setRecyclerView; the recursive call inside setStartList also
        // passes through here.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityWorkplace_.super.setStartList(title, workplaces);
            }

        }, 0L);
    }

    @Override
    public void refreshData() {
        // Runs the load on the shared background executor; any Throwable, including failures from
        // loginService, goes to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityWorkplace_.super.refreshData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityWorkplace_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ActivityWorkplace_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityWorkplace_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityWorkplace_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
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

        public ActivityWorkplace_.IntentBuilder_ adminCustomerGUID(String adminCustomerGUID) {
            // Stores the GUID under ID, which injectExtras_ reads on creation.
            return super.extra(ADMIN_CUSTOMER_GUID_EXTRA, adminCustomerGUID);
        }

    }

}
