/*
 * Subclass that performs the injection, view binding and threading that the annotations on
 * ActivityWorkplace ask for, plus a builder for intents that start it. In onCreate it registers
 * itself for view changes and fills in the beans and the "ID" extra before super.onCreate, then
 * sets the layout. That setContentView fires onViewChanged, which binds the views and calls init.
 * setRecyclerView and setStartList are handed to the UI thread and refreshData to a background
 * executor. Calls made inside the base class, including setStartList calling itself, also go
 * through these overrides.
 */
package se.belsanor.garberia.audit.activities;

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

import se.garberia.audit.R;
import se.belsanor.garberia.audit.ApplicationAudit_;
import se.belsanor.garberia.audit.adapters.AdapterRecyclerViewWorkplace_;
import se.belsanor.garberia.audit.model.SharedPreferenceBean_;
import se.belsanor.garberia.audit.model.Workplace;
import se.belsanor.garberia.audit.service.LoginService_;

public final class ActivityWorkplace_ extends ActivityWorkplace
    implements BeanHolder, HasViews, OnViewChangedListener {

  public static final String ADMIN_CUSTOMER_GUID_EXTRA = "ID";

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Beans are stored per class by putBean and read by getBean, which gives null for a class never
   * put.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  /**
   * This activity's notifier is swapped in only around init_ and super.onCreate, so views set
   * during that window report here; the previous notifier is then restored.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(
        onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout triggers onViewChanged, so init runs inside onCreate with the views
    // already bound.
    setContentView(R.layout.activity_workplace);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {

    return (T) findViewById(id);
  }

  /**
   * Beans come from their factories, and extras are injected last, before super.onCreate, so
   * adminCustomerGUID is set before init runs.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    application = ApplicationAudit_.getInstance();
    loginService = LoginService_.getInstance_(this);
    sharedPreferencesBean = SharedPreferenceBean_.getInstance_(this, null);
    workplaceAdapter = AdapterRecyclerViewWorkplace_.getInstance_(this, null);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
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

  public static ActivityWorkplace_.IntentBuilder_ intent(Context context) {
    return new ActivityWorkplace_.IntentBuilder_(context);
  }

  @SuppressWarnings("deprecation")
  public static ActivityWorkplace_.IntentBuilder_ intent(Fragment fragment) {
    return new ActivityWorkplace_.IntentBuilder_(fragment);
  }

  public static ActivityWorkplace_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
    return new ActivityWorkplace_.IntentBuilder_(fragment);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getBean(Class<T> beanClass) {
    return (T) beans_.get(beanClass);
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  /**
   * Binds the two views, then calls init; onActivityResult also calls init but does not rebind.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerview);
    mProgressView = hasViews.internalFindViewById(R.id.progress);
    init();
  }

  /**
   * Leaves adminCustomerGUID unchanged when there are no extras or no "ID" key.
   */
  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey(ADMIN_CUSTOMER_GUID_EXTRA)) {
        adminCustomerGUID = extras_.getString(ADMIN_CUSTOMER_GUID_EXTRA);
      }
    }
  }

  /**
   * The replacement intent is read again so that adminCustomerGUID follows it.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  void setRecyclerView() {
    // Hands the base method to UiThreadExecutor to run on the main thread with no delay.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ActivityWorkplace_.super.setRecyclerView();
      }
    }, 0L);
  }

  @Override
  void setStartList(final String title, final List<Workplace> workplaceList) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ActivityWorkplace_.super.setStartList(title, workplaceList);
      }
    }, 0L);
  }

  @Override
  public void refreshData() {
    // Runs the load on the BackgroundExecutor; any Throwable is passed to the default
    // uncaught-exception handler rather than lost on the worker thread.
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

  public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityWorkplace_.IntentBuilder_> {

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

    /**
     * Starts for a result through the support fragment if set, then the platform fragment, then an
     * Activity context; any other context starts the activity without a result. Returns a starter
     * bound to the context.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_ != null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_ != null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode,
                lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * Puts the customer GUID under the "ID" key that injectExtras_ reads.
     */
    public ActivityWorkplace_.IntentBuilder_ adminCustomerGUID(String x) {
      return super.extra(ADMIN_CUSTOMER_GUID_EXTRA, x);
    }
  }
}
