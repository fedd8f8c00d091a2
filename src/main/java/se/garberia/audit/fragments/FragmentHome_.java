/*
 * Extends FragmentHome to supply its dependencies, bind its views and move selected methods onto
 * the right thread. onCreate installs this fragment's own notifier while init_ resolves the
 * primary colour, the application, two services and four adapters. onViewCreated then fires that
 * notifier, so onViewChanged looks up every view field by id and finally calls init(). Methods
 * that update the screen are reposted to the main thread, while check-in, check-out, reset and
 * download actions run the parent's code on a background executor. onDestroyView clears the view
 * fields, so each new view creation binds them again.
 */
package se.garberia.audit.fragments;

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

import se.garberia.audit.ApplicationAudit_;
import se.garberia.audit.R;
import se.garberia.audit.adapters.AdapterRecyclerViewControls_;
import se.garberia.audit.adapters.AdapterRecyclerViewDeviations_;
import se.garberia.audit.model.CheckingRecord;
import se.garberia.audit.model.Deviation;
import se.garberia.audit.service.CheckingRecordService_;
import se.garberia.audit.service.DeviationService_;

public final class FragmentHome_
        extends FragmentHome
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root view returned by onCreateView. It is null before the first onCreateView and after
     * onDestroyView, and internalFindViewById searches only inside it.
     */
    private View contentView_;
    /**
     * Collects the listener that init_ registers, and fires it from onViewCreated once the view
     * hierarchy exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-fragment bean store keyed by class, read and written through getBean and putBean.
     * Nothing in this class fills it.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration goes to whatever notifier is currently installed, so this one is swapped in
        // around init_ and the previous one is put back afterwards. Running init_ before
        // super.onCreate means the parent's onCreate already sees the injected fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when there is no view, so onViewChanged would then set
        // every view field to null.
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked here. A layout view of the wrong type fails with
        // ClassCastException at the typed assignment in onViewChanged.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent's onCreateView takes precedence, and fragment_home is inflated
        // only when it returns null. attachToRoot is false because the fragment manager adds the
        // view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After the parent's teardown, every bound view and the root are dropped, so a fragment
        // kept alive without a view holds no destroyed widgets. The next onCreateView and
        // onViewCreated bind them again.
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

    /**
     * Called from every onCreate, and uses getActivity() as the context, so the fragment must
     * already be attached. The deviation service and all four adapters also receive this fragment.
     * The "done today" adapters are requested by separate calls from the main lists.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Resolved once per creation, so a theme change only takes effect on a new onCreate.
        colorPrimary = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        application = ApplicationAudit_.getInstance();
        checkingRecordService = CheckingRecordService_.getInstance_(getActivity());
        deviationService = DeviationService_.getInstance_(getActivity(), this);
        adapterCheckingRecords = AdapterRecyclerViewControls_.getInstance_(getActivity(), this);
        adapterCheckingRecordsDoneToday = AdapterRecyclerViewControls_.getInstance_(getActivity(), this);
        adapterDeviations = AdapterRecyclerViewDeviations_.getInstance_(getActivity(), this);
        adapterDeviationsDoneToday = AdapterRecyclerViewDeviations_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the parent's onViewCreated has returned, so code in that parent method
        // still sees the view fields from the previous binding, or null.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Fragments should come from this builder, because only FragmentHome_ carries the wiring
     * above.
     */
    public static FragmentHome_.FragmentBuilder_ builder() {
        return new FragmentHome_.FragmentBuilder_();
    }

    public<T >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public <T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Binds all 17 view fields, then calls init(), so init can rely on them. An id missing from
     * the layout leaves its field null rather than failing here.
     */
    public void onViewChanged(HasViews hasViews) {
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
        // Must stay last, since init depends on the fields assigned above.
        init();
    }

    @Override
    public void refreshed() {
        // Each UI method posts the parent's body to the main thread with no delay and returns at
        // once. Background callers can therefore hand results to code that touches views, and the
        // work runs later rather than inline.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentHome_.super.refreshed();
            }
        }, 0);
    }

    @Override
    public void refreshData() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentHome_.super.refreshData();
            }
        }, 0);
    }

    @Override
    public void setupCheckingRecords(final List<CheckingRecord> checkingRecords, final boolean isOnline) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentHome_.super.setupCheckingRecords(checkingRecords, isOnline);
            }
        }, 0);
    }

    @Override
    public void setupDeviation(final List<Deviation> deviationList, final boolean isOnline) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentHome_.super.setupDeviation(deviationList, isOnline);
            }
        }, 0);
    }

    @Override
    public void setupKlaraIdag(final List<CheckingRecord> checkingRecords) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentHome_.super.setupKlaraIdag(checkingRecords);
            }
        }, 0);
    }

    @Override
    public void setupDeviationDoneToday(final List<Deviation> deviationList) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentHome_.super.setupDeviationDoneToday(deviationList);
            }
        }, 0);
    }

    @Override
    void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentHome_.super.showError(message);
            }
        }, 0);
    }

    @Override
    public void checkOutCheckingRecord(final CheckingRecord checkingRecord) {
        // Runs the parent's action off the main thread. Any Throwable it raises is handed to the
        // default uncaught-exception handler instead of being lost inside the executor. View
        // updates from here must go back through the main-thread methods above.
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
        // Same background and error path as the check-out action, applied to checking-record
        // check-in.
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
        // Reset also runs on the background executor, so the caller returns before the record is
        // reset.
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
        // Deviation actions follow the same pattern as the checking-record ones above.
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
     * Builder that always instantiates FragmentHome_, so the injection and threading above are
     * present. Arguments gathered through the inherited builder methods end up in args.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentHome_.FragmentBuilder_, FragmentHome>
    {


        @Override
        public FragmentHome build() {
            FragmentHome_ fragment_ = new FragmentHome_();
            // Arguments are set before the fragment is returned, which means before it is ever
            // attached.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
