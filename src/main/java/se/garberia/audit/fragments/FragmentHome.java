/*
 * Shows the home screen of the audit app: a list of checking records, a list of deviations, counts
 * of deviations by grade, and the records and deviations finished today, all filtered by a tab
 * strip. refreshData starts four AsyncTasks that load each list on worker threads into fields of
 * the fragment, and each task passes its list to a setup method that binds it to a RecyclerView.
 * Row and status-button clicks go through the click listeners, which run a service call in the
 * background and then redraw or reload the lists. One shared rowClickLock flag stops a second
 * click from starting work while an earlier one is still running.
 */
package se.garberia.audit.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.R;
import se.garberia.audit.adapters.AdapterRecyclerViewControls;
import se.garberia.audit.adapters.AdapterRecyclerViewDeviations;
import se.garberia.audit.enums.CheckingRecordAppStatus;
import se.garberia.audit.enums.DeviationGradeType;
import se.garberia.audit.enums.DeviationStatus;
import se.garberia.audit.exception.AlreadyDoneException;
import se.garberia.audit.helpers.ConnectivityHelper;
import se.garberia.audit.listeners.OnCheckingRecordClickListener;
import se.garberia.audit.listeners.OnDeviationClickListener;
import se.garberia.audit.model.CheckingRecord;
import se.garberia.audit.model.Deviation;
import se.garberia.audit.service.CheckingRecordService;
import se.garberia.audit.service.DeviationService;

/**
 * The layout is inflated from fragment_home, and the annotated fields below are filled in before
 * init runs.
 */
@EFragment(R.layout.fragment_home)
public class FragmentHome extends FragmentBase implements OnCheckingRecordClickListener, OnDeviationClickListener {

    @Bean
    AdapterRecyclerViewControls adapterCheckingRecords;
    /**
     * A second, separate adapter instance, so that the list of records done today and the main
     * list can hold different items.
     */
    @Bean
    AdapterRecyclerViewControls adapterCheckingRecordsDoneToday;
    @Bean
    AdapterRecyclerViewDeviations adapterDeviations;
    @Bean
    AdapterRecyclerViewDeviations adapterDeviationsDoneToday;
    @App
    public ApplicationAudit application;
    @Bean
    public CheckingRecordService checkingRecordService;
    @Bean
    public DeviationService deviationService;
    @ViewById(R.id.card_avvikelser)
    CardView cardDeviations;
    @ViewById(R.id.card_egenkontroller)
    CardView cardEgenKontroller;
    @ViewById(R.id.list_kontroller)
    RecyclerView checkingRecordsRecyclerView;
    @ViewById(R.id.list_avvikelser)
    RecyclerView deviationRecyclerView;
    @ViewById(R.id.swipe_to_refresh)
    SwipeRefreshLayout swipeToRefresh;
    @ViewById(R.id.fragment_container)
    LinearLayout fragmentContainer;
    @ViewById(R.id.card_klaraidag)
    CardView cardKlaraidag;
    @ViewById(R.id.card_deviation_klaraidag)
    CardView cardDeviationKlaraidag;
    @ViewById(R.id.list_klaraidag)
    RecyclerView klaraRecyclerView;
    @ViewById(R.id.list_deviation_klaraidag)
    RecyclerView deviationDoneTodayRecyclerView;
    /**
     * Used only to tint the OK button of the error dialog.
     */
    @ColorRes(R.color.colorPrimary)
    int colorPrimary;
    /**
     * Header card whose four buttons show how many of the loaded deviations there are of each
     * grade.
     */
    @ViewById(R.id.card_deviation_overview)
    public CardView cardDeviationOverview;
    @ViewById(R.id.tabs)
    public TabLayout tabs;
    @ViewById(R.id.button_deviationoverview_notification)
    public AppCompatButton textDeviationOverviewNotification;
    @ViewById(R.id.button_deviationoverview_deviation)
    public AppCompatButton textDeviationOverviewDeviation;
    @ViewById(R.id.button_deviationoverview_severe_deviation)
    public AppCompatButton textDeviationOverviewSevereDeviation;
    @ViewById(R.id.button_deviationoverview_critical_deviation)
    public AppCompatButton textDeviationOverviewCriticalDeviation;
    @ViewById(R.id.scrollView)
    NestedScrollView scrollView;
    /**
     * Written by CheckingRecordsAsync on a worker thread and later edited in place by
     * checkOutCheckingRecord, so both loaders and click actions share this list.
     */
    private List<CheckingRecord> checkingRecords;
    /**
     * Local checking records finished today, filled by KlaraIdagAsync.
     */
    private List<CheckingRecord> klaralista;
    private List<Deviation> deviationDoneTodayList;
    /**
     * Shared by DeviationAsync and the deviation click actions in the same way as checkingRecords.
     */
    private List<Deviation> deviationList;
    /**
     * Taken when a click starts work and released when the work finishes, on the UI thread or on a
     * background thread, so only one row action runs at a time.
     */
    private Boolean rowClickLock = false;
    /**
     * Lets the anonymous Runnables below reach the fragment, since this inside them refers to the
     * Runnable.
     */
    private FragmentHome fragment = this;

    /**
     * Creates the AndroidAnnotations subclass FragmentHome_, which performs the bean, view and
     * resource injection. A plain FragmentHome would leave those fields null. The index goes into
     * the arguments bundle under the key index.
     */
    public static FragmentHome newInstance(int index) {
        FragmentHome f = new FragmentHome_();

        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    /**
     * Fades the content in when the host switches to this screen. The null check covers calls made
     * before the views are bound.
     */
    @Override
    public void willBeDisplayed() {
        if (fragmentContainer != null) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            fragmentContainer.startAnimation(fadeInAnimation);
        }
    }

    @Override
    public void willBeHidden() {
        if (fragmentContainer != null) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fragmentContainer.startAnimation(fadeOutAnimation);
        }
    }

    /**
     * Runs once the views are injected, and again from onActivityResult. It wires the tabs and
     * pull-to-refresh, then starts a full reload.
     */
    @AfterViews
    public void init() {
        // init runs again on every return from a child screen, so the earlier listener goes first.
        tabs.clearOnTabSelectedListeners();
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(0, 0, 0, 20);

                // Tab 1 shows only checking records, tab 2 only deviations, and tab 3 the two
                // done-today cards. Tab 0 and any other position show both open lists.
                switch (tabs.getSelectedTabPosition()) {
                    case 1:
                        cardEgenKontroller.setVisibility(View.VISIBLE);
                        cardDeviations.setVisibility(View.GONE);
                        cardKlaraidag.setVisibility(View.GONE);
                        cardDeviationKlaraidag.setVisibility(View.GONE);
                        break;
                    case 2:
                        cardEgenKontroller.setVisibility(View.GONE);
                        cardDeviations.setVisibility(View.VISIBLE);
                        cardKlaraidag.setVisibility(View.GONE);
                        cardDeviationKlaraidag.setVisibility(View.GONE);
                        break;
                    case 3:
                        cardEgenKontroller.setVisibility(View.GONE);
                        cardDeviations.setVisibility(View.GONE);
                        cardKlaraidag.setVisibility(View.VISIBLE);
                        cardDeviationKlaraidag.setVisibility(View.VISIBLE);
                        break;
                    default:
                        cardEgenKontroller.setVisibility(View.VISIBLE);
                        cardDeviations.setVisibility(View.VISIBLE);
                        cardKlaraidag.setVisibility(View.GONE);
                        cardDeviationKlaraidag.setVisibility(View.GONE);
                        break;

                }
                // Jumps to the top so that the cards just made visible are not scrolled out of
                // view.
                scrollView.scrollTo(0, 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });

        // Gives the main adapter a reference back to this fragment.
        adapterCheckingRecords.setFragmentHome(this);

        //When the user pulls down, this refreshes the list.
        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // Starts the loaders. The spinner is turned on by hand below because it appears on its own
        // only for a pull gesture, not for this first load.
        refreshData();
        swipeToRefresh.setRefreshing(true);
    }

    /**
     * Hides the pull-to-refresh spinner. The null check covers a fragment whose views are gone.
     */
    @UiThread
    public void refreshed() {
        if (swipeToRefresh != null)
            swipeToRefresh.setRefreshing(false);
    }

    /**
     * Checks connectivity once and passes the same flag to both online-aware loaders, so the two
     * lists are drawn with the same online state.
     */
    @UiThread
    public void refreshData() {
        boolean isOnline = ConnectivityHelper.isOnline(application);

        // A loader is started only when its service bean has been injected.
        if (checkingRecordService != null) {
            // THREAD_POOL_EXECUTOR lets the four loads run in parallel. Plain execute would queue
            // them one after another on a single serial thread.
            new CheckingRecordsAsync(isOnline).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new KlaraIdagAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (deviationService != null) {
            new DeviationAsync(isOnline).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new DeviationDoneTodayAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Clears the spinner as soon as the tasks are started. The lists fill in later, when each
        // task's onPostExecute runs.
        refreshed();
    }

    /**
     * Binds a list of checking records to the main list. It is called after each load and after
     * each check-out or reset, so it reapplies the layout manager and adapter every time.
     */
    @UiThread
    public void setupCheckingRecords(List<CheckingRecord> checkingRecords, boolean isOnline) {
        // Returns without drawing when the view is not bound, for example after the fragment's
        // view has been destroyed while a background task was running.
        if (checkingRecordsRecyclerView == null)
            return;

        adapterCheckingRecords.setOnCheckingRecordClickListener(this);
        checkingRecordsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        checkingRecordsRecyclerView.setLayoutManager(llm);
        checkingRecordsRecyclerView.setAdapter(adapterCheckingRecords);
        // Nested scrolling is turned off so the outer NestedScrollView scrolls all the cards
        // together.
        checkingRecordsRecyclerView.setNestedScrollingEnabled(false);

        // The adapter receives the online flag with the items.
        adapterCheckingRecords.updateCheckingRecordsListItems(checkingRecords, isOnline);
    }

    /**
     * Same binding as setupCheckingRecords, for deviations. It also recomputes the grade counts
     * from the same list, so the header always matches the rows drawn.
     */
    @UiThread
    public void setupDeviation(List<Deviation> deviations, boolean isOnline) {
        if (deviationRecyclerView == null)
            return;

        adapterDeviations.setOnDeviationClickListener(this);
        deviationRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        deviationRecyclerView.setLayoutManager(llm);
        deviationRecyclerView.setAdapter(adapterDeviations);
        deviationRecyclerView.setNestedScrollingEnabled(false);

        adapterDeviations.updateDeviationsListItems(deviations, isOnline);
        populateDeviationOverview(deviations);
    }


    /**
     * Binds today's finished checking records. These come from local storage, so the adapter is
     * always told it is online.
     */
    @UiThread
    public void setupKlaraIdag(List<CheckingRecord> checkingRecords) {
        if (klaraRecyclerView == null)
            return;

        klaraRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        klaraRecyclerView.setLayoutManager(llm);
        klaraRecyclerView.setAdapter(adapterCheckingRecordsDoneToday);
        klaraRecyclerView.setNestedScrollingEnabled(false);

        adapterCheckingRecordsDoneToday.updateCheckingRecordsListItems(checkingRecords, true);
    }

    /**
     * Binds today's finished deviations in the same way, using the second deviation adapter.
     */
    @UiThread
    public void setupDeviationDoneToday(List<Deviation> deviations) {
        if (klaraRecyclerView == null)
            return;

        deviationDoneTodayRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        deviationDoneTodayRecyclerView.setLayoutManager(llm);
        deviationDoneTodayRecyclerView.setAdapter(adapterDeviationsDoneToday);
        deviationDoneTodayRecyclerView.setNestedScrollingEnabled(false);

        adapterDeviationsDoneToday.updateDeviationsListItems(deviations, true);
    }

    /**
     * Counts the deviations of each grade and writes the four counts into the header buttons. A
     * button gets the warning circle when its count is above zero and the grey circle otherwise.
     */
    private void populateDeviationOverview(List<Deviation> deviations) {
        int note = 0, deviation = 0, severeDeviation = 0, criticalDeviation = 0;

        for (Deviation dev: deviations) {
            // The stored grade is an int used as an index into DeviationGradeType.values(), so it
            // must lie between 0 and the number of constants minus one, or the lookup throws
            // ArrayIndexOutOfBoundsException.
            DeviationGradeType deviationGradeType = DeviationGradeType.values()[dev.getDeviationGradeType()];
            switch (deviationGradeType) {
                case NOTE:
                    note++;
                    break;
                case DEVIATION:
                    deviation++;
                    break;
                case SEVEREDEVIATION:
                    severeDeviation++;
                    break;
                case CRITICALDEVIATION:
                    criticalDeviation++;
            }
        }

        // Example: grades NOTE, NOTE and CRITICALDEVIATION give the counts 2, 0, 0 and 1. The
        // first and last buttons turn red and the middle two grey.
        textDeviationOverviewNotification.setText(Integer.toString(note));
        textDeviationOverviewDeviation.setText(Integer.toString(deviation));
        textDeviationOverviewSevereDeviation.setText(Integer.toString(severeDeviation));
        textDeviationOverviewCriticalDeviation.setText(Integer.toString(criticalDeviation));

        Drawable red = ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning_circle);
        Drawable grey = ContextCompat.getDrawable(getActivity(), R.drawable.ic_grey_circle);

        if (note > 0)
            textDeviationOverviewNotification.setBackground(red);
        else
            textDeviationOverviewNotification.setBackground(grey);

        if (deviation > 0)
            textDeviationOverviewDeviation.setBackground(red);
        else
            textDeviationOverviewDeviation.setBackground(grey);

        if (severeDeviation > 0)
            textDeviationOverviewSevereDeviation.setBackground(red);
        else
            textDeviationOverviewSevereDeviation.setBackground(grey);

        if (criticalDeviation > 0)
            textDeviationOverviewCriticalDeviation.setBackground(red);
        else
            textDeviationOverviewCriticalDeviation.setBackground(grey);

    }

    /**
     * Runs on a background thread. It asks the service to check the record out and puts the
     * returned copy into the shown list, then reloads everything and releases the click lock.
     */
    @Background
    public void checkOutCheckingRecord(final CheckingRecord checkingRecord) {
        try {
            CheckingRecord checkedOutCheckingRecord = checkingRecordService.checkOutCheckingRecord(checkingRecord);
            // The old entry is removed and the service's copy is appended, so the record moves to
            // the end of the list until the reload that follows puts the lists back in service
            // order.
            checkingRecords.remove(checkingRecord);
            checkingRecords.add(checkedOutCheckingRecord);
            boolean isOnline = ConnectivityHelper.isOnline(application);
            setupCheckingRecords(checkingRecords, isOnline);
        } catch (AlreadyDoneException e) {
            // When the record is already done, it is dropped from the list before the error is
            // shown, so the row disappears at once.
            checkingRecords.remove(checkingRecord);
            boolean isOnline = ConnectivityHelper.isOnline(application);
            setupCheckingRecords(checkingRecords, isOnline);
            showError(e.getMessage());
        }

        // A full reload follows either outcome, so the lists match what the service now holds.
        refreshData();
        rowClickLock = false;
    }

    /**
     * Shows a modal error dialog on the UI thread. It is callable from the background methods.
     */
    @UiThread
    void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.error));
        builder.setMessage(message);
        builder.setNeutralButton(getResources().getString(R.string.ok), null);
        final AlertDialog dialog = builder.create();
        // The dialog's buttons exist only once it is shown, so the OK button is tinted in the show
        // listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(colorPrimary);
            }
        });
        dialog.show();
    }

    /**
     * Sends a modified checking record through the service's check-in on a background thread. A
     * false result means the check-in failed, and the user sees a toast.
     */
    @Background
    public void checkInCheckingRecord(final CheckingRecord checkingRecord) {
        boolean checkedIn = checkingRecordService.checkInCheckingRecord(checkingRecord);

        // The fragment may have been detached while the background call ran. Without an activity
        // there is nothing to show the toast on, but the refresh and the lock release still run.
        if (!checkedIn && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(fragment.getContext(), getResources().getString(R.string.something_went_wrong_when_checkin), Toast.LENGTH_LONG).show();
                }
            });
        }

        refreshData();
        rowClickLock = false;
    }

    /**
     * Undoes a local check-out through the service. It does not reload from the service; it only
     * redraws the current in-memory list.
     */
    @Background
    public void resetCheckingRecord(final CheckingRecord checkingRecord) {
        checkingRecordService.resetCheckedOutCheckingRecord(checkingRecord);
        boolean isOnline = ConnectivityHelper.isOnline(application);
        setupCheckingRecords(checkingRecords, isOnline);
        rowClickLock = false;
    }

    /**
     * Same flow as checkOutCheckingRecord, applied to deviationList and redrawn with
     * setupDeviation.
     */
    @Background
    public void checkOutDeviation(final Deviation deviation) {
        try {
            Deviation checkedOutDeviation = deviationService.checkOutDeviation(deviation);
            deviationList.remove(deviation);
            deviationList.add(checkedOutDeviation);
            boolean isOnline = ConnectivityHelper.isOnline(application);
            setupDeviation(deviationList, isOnline);
        } catch (AlreadyDoneException e) {
            deviationList.remove(deviation);
            boolean isOnline = ConnectivityHelper.isOnline(application);
            setupDeviation(deviationList, isOnline);
            showError(e.getMessage());
        }

        refreshData();
        rowClickLock = false;
    }

    /**
     * Same flow as checkInCheckingRecord, for deviations, with its own failure message.
     */
    @Background
    public void checkInDeviation(final Deviation deviation) {
        boolean checkedIn = deviationService.checkInDeviation(deviation);

        // As for checking records, a detached fragment shows no toast.
        if (!checkedIn && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(fragment.getContext(), getResources().getString(R.string.something_went_wrong_when_checkin_deviation), Toast.LENGTH_LONG).show();
                }
            });
        }

        refreshData();
        rowClickLock = false;
    }

    /**
     * Deviation counterpart of resetCheckingRecord. It redraws the current list without a reload.
     */
    @Background
    public void resetDeviation(final Deviation deviation) {
        deviationService.resetCheckedOutDeviation(deviation);
        boolean isOnline = ConnectivityHelper.isOnline(application);
        setupDeviation(deviationList, isOnline);
        rowClickLock = false;
    }


    /**
     * Reached by tapping a deviation row that is not yet local. It checks the deviation out like
     * checkOutDeviation but skips the full reload, so only the main deviation list and its counts
     * are redrawn.
     */
    @Background
    public void downloadDeviation(final Deviation deviation) {
        try {
            Deviation checkedOutDeviation = deviationService.checkOutDeviation(deviation);
            deviationList.remove(deviation);
            deviationList.add(checkedOutDeviation);
            boolean isOnline = ConnectivityHelper.isOnline(application);
            setupDeviation(deviationList, isOnline);
        } catch (AlreadyDoneException e) {
            deviationList.remove(deviation);
            boolean isOnline = ConnectivityHelper.isOnline(application);
            setupDeviation(deviationList, isOnline);
            showError(e.getMessage());
        }

        rowClickLock = false;
    }


    /**
     * Opens the control-point screen for a record that is saved locally or modified. Taps on
     * records in any other status are ignored.
     */
    @Override
    public void onCheckingRecordClick(final CheckingRecord checkingRecord) {
        if (!rowClickLock && (checkingRecord.getCheckingRecordAppStatus() == CheckingRecordAppStatus.SavedLocally || checkingRecord.getCheckingRecordAppStatus() == CheckingRecordAppStatus.Modified)) {
            rowClickLock = true;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    application.gotoSelectControlPoint(fragment, checkingRecord);
                    // The lock is released once navigation has been started on the UI thread, not
                    // when the user returns.
                    rowClickLock = false;
                }
            });
        }
    }

    /**
     * The button action depends on status: not checked out means check out, saved locally means
     * reset, and modified means check in. The background method releases the lock when it ends.
     * Any other status releases the lock at once, so it is never left held.
     */
    @Override
    public void onCheckingRecordStatusButtonClicked(final CheckingRecord checkingRecord) {
        if (!rowClickLock) {
            rowClickLock = true;

            if (checkingRecord.getCheckingRecordAppStatus() == CheckingRecordAppStatus.NotCheckedOut)
                checkOutCheckingRecord(checkingRecord);

            else if (checkingRecord.getCheckingRecordAppStatus() == CheckingRecordAppStatus.SavedLocally)
                resetCheckingRecord(checkingRecord);

            else if (checkingRecord.getCheckingRecordAppStatus() == CheckingRecordAppStatus.Modified)
                checkInCheckingRecord(checkingRecord);
            else
                rowClickLock = false;
        }
    }

    /**
     * Deviations that are saved locally or modified open their detail screen, whatever the lock
     * state. Any other status starts a download, which needs the lock.
     */
    @Override
    public void onDeviationClick(final Deviation deviation) {
        if (deviation.getDeviationStatus() == DeviationStatus.SavedLocally || deviation.getDeviationStatus() == DeviationStatus.Modified) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    application.startDeviationActivity(fragment, deviation);
                }
            });
        } else if (!rowClickLock) {
            // The download takes the status buttons' lock, which it releases when it is done.
            rowClickLock = true;
            downloadDeviation(deviation);
        }
    }

    /**
     * Deviation counterpart of onCheckingRecordStatusButtonClicked, with the same status-to-action
     * mapping and lock handling.
     */
    @Override
    public void onDeviationStatusButtonClicked(final Deviation deviation) {
        if (!rowClickLock) {
            rowClickLock = true;

            if (deviation.getDeviationStatus() == DeviationStatus.NotCheckedOut)
                checkOutDeviation(deviation);

            else if (deviation.getDeviationStatus() == DeviationStatus.SavedLocally)
                resetDeviation(deviation);

            else if (deviation.getDeviationStatus() == DeviationStatus.Modified)
                checkInDeviation(deviation);

            else
                rowClickLock = false;
        }
    }

    /**
     * Returning from a child screen reruns init, so the tab listener is rebound and all four lists
     * are reloaded to reflect the changes made there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        init();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inner class, so it can write straight into the fragment's checkingRecords field.
     * doInBackground runs on a worker thread and onPostExecute on the UI thread.
     */
    class CheckingRecordsAsync extends AsyncTask<Void, CheckingRecord, Void> {

        boolean isOnline;

        public CheckingRecordsAsync(boolean isOnline) {
            this.isOnline = isOnline;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Replaces the field with a new list from the service rather than changing the old
            // one.
            checkingRecords = checkingRecordService.getCheckingRecords();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Passes on the online flag captured when the task was created, not the current state.
            setupCheckingRecords(checkingRecords, isOnline);
        }
    }

    /**
     * Loads the local checking records finished today into klaralista and binds them once done.
     */
    class KlaraIdagAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            klaralista = checkingRecordService.getLocalCheckingRecordsDoneToday();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            setupKlaraIdag(klaralista);
        }
    }

    /**
     * Loads the local deviations finished today into deviationDoneTodayList and binds them once
     * done.
     */
    class DeviationDoneTodayAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            deviationDoneTodayList = deviationService.getLocalDeviationsDoneToday();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            setupDeviationDoneToday(deviationDoneTodayList);
        }
    }


    /**
     * Loads the open deviations into deviationList. Binding them in onPostExecute also refreshes
     * the grade counts.
     */
    class DeviationAsync extends AsyncTask<Void, Void, Void> {

        boolean isOnline;

        public DeviationAsync(boolean isOnline) {
            this.isOnline = isOnline;
        }

        @Override
        protected Void doInBackground(Void... params) {
            deviationList = deviationService.getDeviations();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            setupDeviation(deviationList, isOnline);
        }
    }

}
