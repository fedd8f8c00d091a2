/*
 * Generated subclass that wires up the admin search screen. It injects the application,
 * LoginService and the adapter, and finds the views and calls init each time a content view is
 * set. It sends the methods marked for the UI thread to the main thread and sends search to
 * BackgroundExecutor. The IntentBuilder starts the screen from a context, a platform fragment or a
 * support fragment.
 */
package se.belsanor.garberia.audit.activities;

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

import se.garberia.audit.R;
import se.belsanor.garberia.audit.ApplicationAudit_;
import se.belsanor.garberia.audit.adapters.AdapterRecyclerViewWorkplace_;
import se.belsanor.garberia.audit.model.Workplace;
import se.belsanor.garberia.audit.service.LoginService_;

public final class ActivityAdminSearch_ extends ActivityAdminSearch implements BeanHolder, HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private final Map<Class<?>, Object> beans_ = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Its own notifier is swapped in during init_ and super.onCreate so that the listener
		// registration goes to this activity, and the previous notifier is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Setting the layout fires onViewChanged, which finds the views and runs init; this
		// happens after onCreate, so injected beans are already in place.
		setContentView(R.layout.activity_workplace);
	}

	@SuppressWarnings ( "unchecked" )
	@Override
	public <T extends View> T internalFindViewById(int id) {
		return ((T)(findViewById(id)));
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// The application comes from the static instance set in ApplicationAudit_'s onCreate.
		application = ApplicationAudit_.getInstance();
		loginService = LoginService_.getInstance_(this);
		workplaceAdapter = AdapterRecyclerViewWorkplace_.getInstance_(this, null);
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

	public static ActivityAdminSearch_.IntentBuilder_ intent(Context context) {
		return new ActivityAdminSearch_.IntentBuilder_(context);
	}

	public static ActivityAdminSearch_.IntentBuilder_ intent(Fragment fragment) {
		return new ActivityAdminSearch_.IntentBuilder_(fragment);
	}

	public static ActivityAdminSearch_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
		return new ActivityAdminSearch_.IntentBuilder_(supportFragment);
	}

	@SuppressWarnings ( "unchecked" )
	@Override
	public <T> T getBean(Class<T> key) {
		return ((T) beans_.get(key));
	}

	@Override
	public <T> void putBean(Class<T> key, T value) {
		beans_.put(key, value);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// The views are assigned before init, which uses them.
		recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerview));
		mProgressView = ((View) hasViews.internalFindViewById(R.id.progress));
		noResult = ((TextView) hasViews.internalFindViewById(R.id.noresult));
		init();
	}

	@Override
	public void onSearch() {
		// Passes the call to the main thread so views are only touched there, even when it is
		// called from search's background thread.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityAdminSearch_.super.onSearch();
			}
		}, 0L);
	}

	/**
	 * init calls this while it is running, so the adapter is attached through a task on the main
	 * thread rather than right away.
	 */
	@Override
	void initAdapter() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityAdminSearch_.super.initAdapter();
			}
		}, 0L);
	}

	@Override
	void setRecyclerView() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityAdminSearch_.super.setRecyclerView();
			}
		}, 0L);
	}

	@Override
	void setStartList(final String title, final List<Workplace> workplaces) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityAdminSearch_.super.setStartList(title, workplaces);
			}
		}, 0L);
	}

	@Override
	public void search(final String name) {
		// Runs the base search on BackgroundExecutor's thread instead of the caller's.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					ActivityAdminSearch_.super.search(name);
				} catch (Throwable e) {
					// Any error is sent to the default uncaught exception handler instead of being
					// lost on the worker thread.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@SuppressWarnings ( "unused" )
	public static class IntentBuilder_
			extends ActivityIntentBuilder<ActivityAdminSearch_.IntentBuilder_> {
		private android.support.v4.app.Fragment fragmentSupport_;
		private Fragment fragment_;

		public IntentBuilder_(Context context) {
			super(context, ActivityAdminSearch_.class);
		}

		// Keeping the fragment makes it the one that receives the result in startForResult.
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
			// Checks in this order: support fragment, platform fragment, an Activity context
			// started through ActivityCompat, and last a plain start from any other context, which
			// cannot return a result.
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
