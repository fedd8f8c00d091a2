/*
 * Subclass that wires the activity's injected fields and runs its background methods. onCreate
 * installs its own view-changed notifier around init_. init_ fills in the colours, the
 * application, the adapter, the service, the helpers, the intent extra and the DAO. Each
 * setContentView then notifies, and onViewChanged binds the two views and calls init, so init runs
 * only once views exist. The three background methods run the parent body on BackgroundExecutor.
 * IntentBuilder_ builds the launch intent, and onDestroy releases the database helper taken in
 * init_.
 */
package se.belsanor.garberia.audit.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.garberia.audit.R;
import se.belsanor.garberia.audit.ApplicationAudit_;
import se.belsanor.garberia.audit.adapters.AdapterRecyclerViewSelectControlPoint_;
import se.belsanor.garberia.audit.helpers.DatabaseHelper;
import se.belsanor.garberia.audit.helpers.ValidationHelper_;
import se.belsanor.garberia.audit.model.DbCheckingRecord;
import se.belsanor.garberia.audit.service.CheckingRecordService_;

public final class ActivitySelectControlPoint_
    extends ActivitySelectControlPoint
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * This key must match the name on the parent's checkingRecordId extra, since both the builder
     * and injectExtras_ use it.
     */
    public final static String CHECKING_RECORD_ID_EXTRA = "CHECKINGRECORDID";
    private DatabaseHelper databaseHelper_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean. A class with no registered bean gives null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only around init_ and super.onCreate, so the registration done
        // in init_ goes to this activity's notifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after onCreate triggers onViewChanged, which binds the views and
        // calls init.
        setContentView(R.layout.activity_select_control_group);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails at the caller with a
        // ClassCastException.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
        colorAccentLightTransparent = ContextCompat.getColor(this, R.color.colorAccentLightTransparent);
        application = ApplicationAudit_.getInstance();
        adapterSelectControlPoint = AdapterRecyclerViewSelectControlPoint_.getInstance_(this, null);
        checkingRecordService = CheckingRecordService_.getInstance_(this);
        validationHelper = ValidationHelper_.getInstance_(this);
        injectExtras_();
        // This helper is taken once per activity and released in onDestroy.
        this.databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            this.dbCheckingRecords = this.databaseHelper_.getDao(DbCheckingRecord.class);
        } catch (SQLException e) {
            // If the DAO cannot be created, dbCheckingRecords stays null and the failure is only
            // logged.
            Log.e("ActivitySelectControlPo", "Could not create DAO dbCheckingRecords", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so each call rebinds the views and runs init
        // again.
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

    /**
     * The intent factories return a builder bound to a context, a framework fragment or a support
     * fragment. The choice decides which object later starts the activity.
     */
    public static ActivitySelectControlPoint_.IntentBuilder_ intent(Context context) {
        return new ActivitySelectControlPoint_.IntentBuilder_(context);
    }

    public static ActivitySelectControlPoint_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ActivitySelectControlPoint_.IntentBuilder_(fragment);
    }

    public static ActivitySelectControlPoint_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivitySelectControlPoint_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are looked up by id in the layout that was just set, before init uses them.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerview));
        pointsTitle = ((TextView) hasViews.internalFindViewById(R.id.points_title));
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(CHECKING_RECORD_ID_EXTRA)) {
                // The extra must be stored as a Serializable Integer. When it is absent,
                // checkingRecordId stays null.
                checkingRecordId = ((Integer) extras_.getSerializable(CHECKING_RECORD_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-reads the id extra. The list already shown is not reloaded.
        injectExtras_();
    }

    @Override
    void checkInCheckingRecord() {
        // The parent body runs as a task on BackgroundExecutor, off the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivitySelectControlPoint_.super.checkInCheckingRecord();


                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught exception handler, so
                    // failures in the task are not silently dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadDBCheckingRecord() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivitySelectControlPoint_.super.loadDBCheckingRecord();


                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateCheckingRecord(final String deviationJson) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivitySelectControlPoint_.super.updateCheckingRecord(deviationJson);


                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the getHelper call in init_. The field is cleared so the released helper is not
        // kept.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
    }

    /**
     * Builds the launch intent for this activity and starts it from whichever object it was
     * created with.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivitySelectControlPoint_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivitySelectControlPoint_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ActivitySelectControlPoint_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivitySelectControlPoint_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Checks the support fragment first, then the framework fragment, then an Activity
         * context. A plain non-Activity context uses startActivity, so the request code is dropped
         * and no result comes back.
         */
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

        public ActivitySelectControlPoint_.IntentBuilder_ checkingRecordId(Integer checkingRecordId) {
            // Stores the id under the same key that injectExtras_ reads with getSerializable, so
            // the value must stay an Integer.
            return super.extra(CHECKING_RECORD_ID_EXTRA, checkingRecordId);
        }

    }

}
