/*
 * Extends ActivitySelectControlPoint with the wiring its annotations describe: init_ fills the
 * injected fields, the intent extra and the DAO before super.onCreate, and setContentView then
 * binds the views and calls init. The three background methods are re-run as BackgroundExecutor
 * tasks, and onDestroy releases the database helper taken in init_. IntentBuilder_ builds the
 * launching intent with the record id extra and starts it from an activity, a fragment or a plain
 * context.
 */
package se.garberia.audit.activities;

import android.app.Activity;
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

import se.garberia.audit.ApplicationAudit_;
import se.garberia.audit.R;
import se.garberia.audit.adapters.AdapterRecyclerViewSelectControlPoint_;
import se.garberia.audit.helpers.DatabaseHelper;
import se.garberia.audit.helpers.ValidationHelper_;
import se.garberia.audit.model.DbCheckingRecord;
import se.garberia.audit.service.CheckingRecordService_;

public final class ActivitySelectControlPoint_
    extends ActivitySelectControlPoint
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Same key the superclass reads; IntentBuilder_.checkingRecordId writes it.
     */
    public static final String CHECKING_RCD_ID_EXTRA = "CHECKINGRECORDID";
    /**
     * Receives views-changed events; onCreate makes it the current notifier while init_ runs, so
     * this activity's registration lands here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Held from OpenHelperManager.getHelper in init_ until onDestroy releases it.
     */
    private DatabaseHelper databaseHelper_;
    /**
     * Bean registry keyed by class, read and written through getBean and putBean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this one and the previous one put back afterwards, so
        // registrations made in init_ go only to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate fires onViewChanged, which binds the views and
        // starts loading.
        setContentView(R.layout.activity_select_control_group);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Casts to whatever type the caller expects; a wrong type fails with ClassCastException
        // where the result is used.
        return ((T) findViewById(id));
    }

    /**
     * Order matters. Beans and extras must be set before the views exist, because init(), reached
     * from setContentView, starts loading with checkingRecordId.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Colors are resolved once here, before any dialog reads them.
        colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
        colorAccentLightTransparent = ContextCompat.getColor(this, R.color.colorAccentLightTransparent);
        application = ApplicationAudit_.getInstance();
        adapterSelectControlPoint = AdapterRecyclerViewSelectControlPoint_.getInstance_(this, null);
        checkingRecordService = CheckingRecordService_.getInstance_(this);
        validationHelper = ValidationHelper_.getInstance_(this);
        injectExtras_();
        // This helper must be released in onDestroy; a DAO failure is only logged, and
        // dbCheckingRecords then stays unset.
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            dbCheckingRecords = databaseHelper_.getDao(DbCheckingRecord.class);
        } catch (SQLException e) {
            Log.e("ActivitySelectControlPo", "Could not create DAO dbCheckingRecords", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies after the layout is set, so views are bound whichever form is
        // used.
        super.setContentView(layoutResID);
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
     * Launch entry points, chained with checkingRecordId and then a start call.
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
    @SuppressWarnings("unchecked")
    public<T extends Object> T getBean(Class<T> clazz) {
        // Returns null for a class never put.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T extends Object> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds both views before init, which needs them.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerview));
        pointsTitle = ((TextView) hasViews.internalFindViewById(R.id.points_title));
        init();
    }

    /**
     * The id is read as a Serializable Integer. If it is absent, checkingRecordId keeps its current
     * value, possibly null.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("CHECKINGRECORDID")) {
                checkingRecordId = ((Integer) extras_.getSerializable("CHECKINGRECORDID"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are injected again so a replacing intent updates checkingRecordId.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void checkInCheckingRecord() {
        // Runs the superclass body as a BackgroundExecutor task; any Throwable is passed to the
        // default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ActivitySelectControlPoint_.super.checkInCheckingRecord();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void loadDBCheckingRecord() {
        // Same pattern for loading the stored record.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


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
    public void updateCheckingRecord(final String strDeviation) {
        // Same pattern; the JSON string is captured as final for the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ActivitySelectControlPoint_.super.updateCheckingRecord(strDeviation);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        // Releases the helper obtained in init_ after the superclass teardown.
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
    }

    /**
     * Builds the launch intent and remembers a fragment so results are delivered to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivitySelectControlPoint_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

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

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the starter in order: support fragment, platform fragment, activity context. A
            // context that is not an activity cannot receive results, so it starts without the
            // request code.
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
            // Stores the id under the key injectExtras_ reads.
            return super.extra("CHECKINGRECORDID", checkingRecordId);
        }

    }

}
