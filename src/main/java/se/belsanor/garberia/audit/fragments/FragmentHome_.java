/*
 * Completes FragmentHome at run time. Before the superclass onCreate runs, it assigns the
 * application, the services, the four list adapters and the primary colour. Once the view exists
 * it inflates fragment_home, binds every view field and then calls init(). All view lookups go
 * through contentView_, which is set in onCreateView and cleared in onDestroyView along with every
 * bound field. The list setup, refresh and error methods hand their superclass body to the UI
 * thread, while checking in, checking out, resetting and downloading records and deviations run on
 * a background thread. Instances come from builder(), whose build() attaches the arguments
 * collected on the builder.
 */
package se.belsanor.garberia.audit.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.garberia.audit.R;
import se.belsanor.garberia.audit.ApplicationAudit_;
import se.belsanor.garberia.audit.adapters.AdapterRecyclerViewControls_;
import se.belsanor.garberia.audit.adapters.AdapterRecyclerViewDeviations_;
import se.belsanor.garberia.audit.model.CheckingRecord;
import se.belsanor.garberia.audit.model.Deviation;
import se.belsanor.garberia.audit.service.CheckingRecordService_;
import se.belsanor.garberia.audit.service.DeviationService_;

public final class FragmentHome_
    extends FragmentHome
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_. Calling notifyViewChanged on it from
     * onViewCreated is what triggers onViewChanged below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by class through putBean. A class that was never stored reads back as null from
     * getBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();
    /**
     * Root view of the fragment. It is non-null only between onCreateView and onDestroyView, and
     * internalFindViewById depends on it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so the registration inside init_ lands
        // on onViewChangedNotifier_. The previous notifier is put back afterwards so registrations
        // made elsewhere later are not captured here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the services, adapters and colour are already
        // assigned if the superclass uses them while creating. It calls getActivity(), which a
        // fragment being created is already attached to.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists, for example before onCreateView or after
        // onDestroyView. Each bound field can therefore be null.
        return ((T)(contentView_ == null?null:contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view, and fragment_home is inflated
        // only if it returns null. attachToRoot is false because the fragment manager adds the
        // returned view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After the superclass has run, every reference into the destroyed hierarchy is dropped.
        // Code that null-checks these fields then sees that no view is showing, and the old views
        // are no longer held by the fragment.
        super.onDestroyView();
        contentView_ = null;
        tabs = null;
        scrollView = null;
        cardEgenKontroller = null;
        cardDeviations = null;
        cardKlaraidag = null;
        cardDeviationKlaraidag = null;
        cardDeviationOverview = null;
        textDeviationOverviewNotification = null;
        textDeviationOverviewDeviation = null;
        textDeviationOverviewSevereDeviation = null;
        textDeviationOverviewCriticalDeviation = null;
        fragmentContainer = null;
        deviationRecyclerView = null;
        checkingRecordsRecyclerView = null;
        klaraRecyclerView = null;
        deviationDoneTodayRecyclerView = null;
        swipeToRefresh = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        colorPrimary = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        application = ApplicationAudit_.getInstance();
        checkingRecordService = CheckingRecordService_.getInstance_(getActivity());
        deviationService = DeviationService_.getInstance_(getActivity(), this);
        // Each of the four RecyclerViews gets its own adapter field: two controls adapters and two
        // deviations adapters, each requested with this fragment as the second argument.
        adapterCheckingRecords = AdapterRecyclerViewControls_.getInstance_(getActivity(), this);
        adapterCheckingRecordsDoneToday = AdapterRecyclerViewControls_.getInstance_(getActivity(), this);
        adapterDeviations = AdapterRecyclerViewDeviations_.getInstance_(getActivity(), this);
        adapterDeviationsDoneToday = AdapterRecyclerViewDeviations_.getInstance_(getActivity(), this);
    }

    /**
     * A convenience builder for creating {@link FragmentHome} fragment instances.
     * @see FragmentBuilder
     */
    public static FragmentBuilder_ builder() {
        // Arguments set on the returned builder are attached to the fragment in
        // FragmentBuilder_.build().
        return new FragmentBuilder_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged(this) only after the superclass has handled the new view, so binding
        // and init() see the contentView_ set in onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public <T> T getBean(Class<T> clazz) {
        // The cast is unchecked, but the map is keyed by class, so a bean stored through putBean
        // under the same class comes back as that type.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        // A second put for the same class replaces the first bean.
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, so an id absent from the layout leaves
        // its field null instead of throwing.
        tabs = ((TabLayout) hasViews.internalFindViewById(R.id.tabs));
        scrollView = ((NestedScrollView) hasViews.internalFindViewById(R.id.scrollView));
        cardEgenKontroller = ((CardView) hasViews.internalFindViewById(R.id.card_egenkontroller));
        cardDeviations = ((CardView) hasViews.internalFindViewById(R.id.card_avvikelser));
        cardKlaraidag = ((CardView) hasViews.internalFindViewById(R.id.card_klaraidag));
        cardDeviationKlaraidag = ((CardView) hasViews.internalFindViewById(R.id.card_deviation_klaraidag));
        cardDeviationOverview = ((CardView) hasViews.internalFindViewById(R.id.card_deviation_overview));
        textDeviationOverviewNotification = ((AppCompatButton) hasViews.internalFindViewById(R.id.button_deviationoverview_notification));
        textDeviationOverviewDeviation = ((AppCompatButton) hasViews.internalFindViewById(R.id.button_deviationoverview_deviation));
        textDeviationOverviewSevereDeviation = ((AppCompatButton) hasViews.internalFindViewById(R.id.button_deviationoverview_severe_deviation));
        textDeviationOverviewCriticalDeviation = ((AppCompatButton) hasViews.internalFindViewById(R.id.button_deviationoverview_critical_deviation));
        fragmentContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.fragment_container));
        deviationRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.list_avvikelser));
        checkingRecordsRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.list_kontroller));
        klaraRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.list_klaraidag));
        deviationDoneTodayRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.list_deviation_klaraidag));
        swipeToRefresh = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_to_refresh));
        // init() is called only after every field above is assigned, so it can use the views. It
        // runs again each time a new view is created and notified.
        init();
    }

    @Override
    public void refreshed() {
        // Hands the superclass body to the UI thread with zero delay, so a caller on a background
        // thread can use it to reach the views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentHome_.super.refreshed();
            }
        }, 0);
    }

    @Override
    public void refreshData() {
        // Same UI-thread hand-off as refreshed(), here for the superclass refreshData().
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentHome_.super.refreshData();
            }
        }, 0);
    }

    @Override
    public void setupCheckingRecords(final List<CheckingRecord> checkingRecords, final boolean isOnline) {
        // The list and flag are final so the Runnable can capture them. The superclass receives
        // the same list object the caller passed, so changing that list afterwards affects what is
        // shown.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentHome_.super.setupCheckingRecords(checkingRecords, isOnline);
            }
        }, 0);
    }

    @Override
    public void setupDeviation(final List<Deviation> deviationList, final boolean isOnline) {
        // Deviations follow the same UI-thread path as the checking records, with the same shared
        // list reference.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentHome_.super.setupDeviation(deviationList, isOnline);
            }
        }, 0);
    }

    @Override
    public void setupKlaraIdag(final List<CheckingRecord> checkingRecords) {
        // Only the list is passed on here; there is no online flag for the items set up by this
        // call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentHome_.super.setupKlaraIdag(checkingRecords);
            }
        }, 0);
    }

    @Override
    public void setupDeviationDoneToday(final List<Deviation> deviationList) {
        // Same hand-off as setupKlaraIdag, but for deviations.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentHome_.super.setupDeviationDoneToday(deviationList);
            }
        }, 0);
    }

    @Override
    void showError(final String error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentHome_.super.showError(error);
            }
        }, 0);
    }

    @Override
    public void checkOutCheckingRecord(final CheckingRecord checkingRecord) {
        // The superclass body runs on a background thread and this method returns before it has
        // run. Any Throwable is handed to the default uncaught exception handler instead of being
        // lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentHome_.super.checkOutCheckingRecord(checkingRecord);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void checkInCheckingRecord(final CheckingRecord checkingRecord) {
        // Uses the same background hand-off and exception routing as checkOutCheckingRecord.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentHome_.super.checkInCheckingRecord(checkingRecord);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void resetCheckingRecord(final CheckingRecord checkingRecord) {
        // Resetting a record also runs off the UI thread, so any UI update that follows has to go
        // through the UI-thread methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentHome_.super.resetCheckingRecord(checkingRecord);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void checkOutDeviation(final Deviation deviation) {
        // Deviations use the same background pattern as checking records.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentHome_.super.checkOutDeviation(deviation);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void checkInDeviation(final Deviation deviation) {
        // Same background hand-off, for checking a deviation in.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentHome_.super.checkInDeviation(deviation);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void resetDeviation(final Deviation deviation) {
        // Same background hand-off, for resetting a deviation.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentHome_.super.resetDeviation(deviation);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void downloadDeviation(final Deviation deviation) {
        // Same background hand-off, so a download does not block the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentHome_.super.downloadDeviation(deviation);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builder whose build() always yields FragmentHome_, so the wiring above is present. args
     * holds whatever was set on the builder.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentHome>
    {


        @Override
        public FragmentHome build() {
            FragmentHome_ fragment_ = new FragmentHome_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
