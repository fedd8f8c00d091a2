/*
 * Home screen of the audit app that shows pending checking records and deviations, the ones
 * finished today, and tabs that pick which of these cards are visible. refreshData starts four
 * AsyncTasks in parallel. Each loads one list from a service into a field, and its onPostExecute
 * hands that list to a @UiThread setup method that binds a RecyclerView to its adapter. Row and
 * status-button clicks share the rowClickLock flag. Status actions run on AndroidAnnotations
 * background threads, call the services, patch the cached lists, rebind and usually reload
 * everything. Returning from a child screen runs init again.
 */
package se.belsanor.garberia.audit.fragments;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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

import se.garberia.audit.R;
import se.belsanor.garberia.audit.ApplicationAudit;
import se.belsanor.garberia.audit.adapters.AdapterRecyclerViewControls;
import se.belsanor.garberia.audit.adapters.AdapterRecyclerViewDeviations;
import se.belsanor.garberia.audit.enums.CheckingRecordAppStatus;
import se.belsanor.garberia.audit.enums.DeviationGradeType;
import se.belsanor.garberia.audit.enums.DeviationStatus;
import se.belsanor.garberia.audit.exception.AlreadyDoneException;
import se.belsanor.garberia.audit.helpers.ConnectivityHelper;
import se.belsanor.garberia.audit.listeners.OnCheckingRecordClickListener;
import se.belsanor.garberia.audit.listeners.OnDeviationClickListener;
import se.belsanor.garberia.audit.model.CheckingRecord;
import se.belsanor.garberia.audit.model.Deviation;
import se.belsanor.garberia.audit.service.CheckingRecordService;
import se.belsanor.garberia.audit.service.DeviationService;

@EFragment(R.layout.fragment_home)
public class FragmentHome extends FragmentBase implements OnCheckingRecordClickListener, OnDeviationClickListener {
    /**
     * Caches of the last load, each replaced wholesale by its AsyncTask. The check-out handlers
     * also patch checkingRecords and deviationList in place, so those two must already be loaded
     * (non-null) before a status button is pressed.
     */
    private List<CheckingRecord> checkingRecords, klaralista;
    private List<Deviation> deviationList;
    private List<Deviation> deviationDoneTodayList;
    /**
     * Set to true when a click starts an action and back to false when the action ends; while it
     * is true, the lock-checking click handlers return at once. It is written both on the UI
     * thread and from background methods.
     */
    private Boolean rowClickLock = false;
    /**
     * Inside anonymous Runnables `this` means the Runnable, so this alias is what gives them the
     * fragment and its context.
     */
    private FragmentHome fragment = this;
    @ViewById(R.id.button_deviationoverview_notification)
    public AppCompatButton textDeviationOverviewNotification;
    @ViewById(R.id.button_deviationoverview_deviation)
    public AppCompatButton textDeviationOverviewDeviation;
    @ViewById(R.id.button_deviationoverview_severe_deviation)
    public AppCompatButton textDeviationOverviewSevereDeviation;
    @ViewById(R.id.button_deviationoverview_critical_deviation)
    public AppCompatButton textDeviationOverviewCriticalDeviation;

    @ViewById(R.id.fragment_container)
    LinearLayout fragmentContainer;

    @ViewById(R.id.tabs)
    public TabLayout tabs;

    /**
     * Resolved colour int injected by AndroidAnnotations; showError uses it to tint its dialog
     * button.
     */
    @ColorRes(R.color.colorPrimary)
    int colorPrimary;

    @ViewById(R.id.card_deviation_overview)
    public CardView cardDeviationOverview;

    @ViewById(R.id.scrollView)
    NestedScrollView scrollView;

    @ViewById(R.id.list_kontroller)
    RecyclerView checkingRecordsRecyclerView;

    @ViewById(R.id.list_avvikelser)
    RecyclerView deviationRecyclerView;

    @ViewById(R.id.list_deviation_klaraidag)
    RecyclerView deviationDoneTodayRecyclerView;

    @ViewById(R.id.list_klaraidag)
    RecyclerView klaraRecyclerView;

    @ViewById(R.id.card_egenkontroller)
    CardView cardEgenKontroller;

    @ViewById(R.id.card_avvikelser)
    CardView cardDeviations;

    @ViewById(R.id.card_klaraidag)
    CardView cardKlaraidag;

    @ViewById(R.id.card_deviation_klaraidag)
    CardView cardDeviationKlaraidag;


    @ViewById(R.id.swipe_to_refresh)
    SwipeRefreshLayout swipeToRefresh;

    @App
    public ApplicationAudit application;

    /**
     * Instantiates the generated FragmentHome_ rather than this class, so that injection and the
     * annotated methods work, and stores the given index in the arguments bundle under "index".
     */
    public static FragmentHome newInstance(int index) {
        FragmentHome f = new FragmentHome_();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    /**
     * Views are injected only after the fragment's view exists, so the null check skips the
     * animation when this is called before that point.
     */
    @Override
    public void willBeDisplayed() {
        if (fragmentContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    @Override
    public void willBeHidden() {
        if (fragmentContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    /**
     * Runs once views are injected and again from onActivityResult. It wires the tab filter, gives
     * the adapter a back-reference to this fragment, hooks pull-to-refresh to refreshData, starts
     * a load and shows the spinner.
     */
    @AfterViews
    public void init() {
        // init runs again after each child screen, so the earlier tab listener is removed first.
        tabs.clearOnTabSelectedListeners();
        tabs.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );

                        params.setMargins(0, 0, 0, 20);
                        // Position 1 shows only checking records, 2 only deviations, and 3 both
                        // done-today cards. Position 0 and any other position fall to the default,
                        // which shows both pending cards and hides the done-today ones.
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
                        // Jumps to the top so the newly visible cards start in view rather than at
                        // the old scroll offset.
                        scrollView.scrollTo(0, 0);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });

        adapterCheckingRecords.setFragmentHome(this);

        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture runs the same full reload as the first load.
                refreshData();
            }
        });

        refreshData();

        // refreshData has already queued refreshed(), which turns the spinner off, so the spinner
        // only covers the time until that queued call runs, not the whole load.
        swipeToRefresh.setRefreshing(true);
    }

    @UiThread
    public void refreshed() {
        if (swipeToRefresh != null)
            swipeToRefresh.setRefreshing(false);
    }

    @UiThread
    public void refreshData() {
        // Connectivity is read once here, so both online-aware tasks in this round render with the
        // same flag even if the network changes meanwhile.
        boolean isOnline = ConnectivityHelper.isOnline(application);

        // The null checks skip loading when the service bean has not been injected. Each service
        // drives two tasks: the pending list and the done-today list.
        if (checkingRecordService != null) {

            CheckingRecordsAsync checkingRecordsAsync = new CheckingRecordsAsync(isOnline);
            // THREAD_POOL_EXECUTOR lets the four tasks run at the same time; plain execute() would
            // queue them one after another on the shared serial executor.
            checkingRecordsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            KlaraIdagAsync klaraIdagAsync = new KlaraIdagAsync();
            klaraIdagAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (deviationService != null) {

            DeviationAsync deviationAsync = new DeviationAsync(isOnline);
            deviationAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            DeviationDoneTodayAsync deviationDoneTodayAsync = new DeviationDoneTodayAsync();
            deviationDoneTodayAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // This is called right after the tasks are started, not when they finish, so the spinner
        // can stop before the lists arrive.
        refreshed();

    }

    @Bean
    public CheckingRecordService checkingRecordService;
    @Bean
    AdapterRecyclerViewControls adapterCheckingRecords;

    @Bean
    AdapterRecyclerViewControls adapterCheckingRecordsDoneToday;

    @Bean
    public DeviationService deviationService;
    @Bean
    AdapterRecyclerViewDeviations adapterDeviations;

    @Bean
    AdapterRecyclerViewDeviations adapterDeviationsDoneToday;

    @UiThread
    public void setupCheckingRecords(List<CheckingRecord> checkingRecords, boolean isOnline) {
        if (checkingRecordsRecyclerView == null) {
            return;
        }
        // The fragment registers itself here so that row and status-button clicks come back to the
        // OnCheckingRecordClickListener methods below.
        adapterCheckingRecords.setOnCheckingRecordClickListener(this);

        checkingRecordsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        checkingRecordsRecyclerView.setLayoutManager(linearLayoutManager);
        checkingRecordsRecyclerView.setAdapter(adapterCheckingRecords);
        checkingRecordsRecyclerView.setNestedScrollingEnabled(false);
        adapterCheckingRecords.updateCheckingRecordsListItems(checkingRecords, isOnline);
    }

    /**
     * Same binding as setupCheckingRecords, but for pending deviations, whose clicks come back to
     * the OnDeviationClickListener methods.
     */
    @UiThread
    public void setupDeviation(List<Deviation> deviations, boolean isOnline) {
        if (deviationRecyclerView == null) {
            return;
        }
        adapterDeviations.setOnDeviationClickListener(this);

        deviationRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        deviationRecyclerView.setLayoutManager(linearLayoutManager);
        deviationRecyclerView.setAdapter(adapterDeviations);
        deviationRecyclerView.setNestedScrollingEnabled(false);
        adapterDeviations.updateDeviationsListItems(deviations, isOnline);
    }

    /**
     * Binds the checking records finished today to their own adapter instance. No click listener
     * is set, and the adapter always gets true for online, whatever the real connectivity is.
     */
    @UiThread
    public void setupKlaraIdag(List<CheckingRecord> visitsDoneToday) {
        if (klaraRecyclerView == null) {
            return;
        }

        klaraRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        klaraRecyclerView.setLayoutManager(linearLayoutManager);
        klaraRecyclerView.setAdapter(adapterCheckingRecordsDoneToday);
        klaraRecyclerView.setNestedScrollingEnabled(false);
        adapterCheckingRecordsDoneToday.updateCheckingRecordsListItems(visitsDoneToday, true);
    }

    /**
     * Binds the deviations finished today, always rendered with online set to true and with no
     * click listener.
     */
    @UiThread
    public void setupDeviationDoneToday(List<Deviation> deviationsDoneToday) {
        if (klaraRecyclerView == null) {
            return;
        }

        deviationDoneTodayRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        deviationDoneTodayRecyclerView.setLayoutManager(linearLayoutManager);
        deviationDoneTodayRecyclerView.setAdapter(adapterDeviationsDoneToday);
        deviationDoneTodayRecyclerView.setNestedScrollingEnabled(false);
        adapterDeviationsDoneToday.updateDeviationsListItems(deviationsDoneToday, true);
    }

    /**
     * Counts deviations per grade by using each stored grade int as an index into
     * DeviationGradeType.values(). An int outside the enum's range throws
     * ArrayIndexOutOfBoundsException, and enum values with no case here are not counted. For
     * example, grades NOTE, NOTE, CRITICALDEVIATION give the counts 2, 0, 0, 1: the first and
     * fourth buttons then get the warning circle and the other two get the grey circle.
     */
    private void populateDeviationOverview(List<Deviation> deviations) {
        int noteCount = 0;
        int deviationCount = 0;
        int severeDeviationCount = 0;
        int criticalDeviationCount = 0;

        for (Deviation deviation: deviations) {
            DeviationGradeType deviationGradeType = DeviationGradeType.values()[deviation.getDeviationGradeType()];

            switch (deviationGradeType) {
                case NOTE:
                    noteCount++;
                    break;
                case DEVIATION:
                    deviationCount++;
                    break;
                case SEVEREDEVIATION:
                    severeDeviationCount++;
                    break;
                case CRITICALDEVIATION:
                    criticalDeviationCount++;
                    break;
            }
        }

        textDeviationOverviewNotification.setText(Integer.toString(noteCount));
        textDeviationOverviewDeviation.setText(Integer.toString(deviationCount));
        textDeviationOverviewSevereDeviation.setText(Integer.toString(severeDeviationCount));
        textDeviationOverviewCriticalDeviation.setText(Integer.toString(criticalDeviationCount));


        // Each of the two drawables is loaded once and shared by every button that shows that
        // state.
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning_circle);
        Drawable drawableGrey = ContextCompat.getDrawable(getActivity(), R.drawable.ic_grey_circle);

        if (noteCount > 0)
            textDeviationOverviewNotification.setBackground(drawable);
        else
            textDeviationOverviewNotification.setBackground(drawableGrey);

        if (deviationCount > 0)
            textDeviationOverviewDeviation.setBackground(drawable);
        else
            textDeviationOverviewDeviation.setBackground(drawableGrey);

        if (severeDeviationCount > 0)
            textDeviationOverviewSevereDeviation.setBackground(drawable);
        else
            textDeviationOverviewSevereDeviation.setBackground(drawableGrey);

        if (criticalDeviationCount > 0)
            textDeviationOverviewCriticalDeviation.setBackground(drawable);
        else
            textDeviationOverviewCriticalDeviation.setBackground(drawableGrey);
    }

    /**
     * Runs off the UI thread because the service call may block. On success the old record is
     * replaced in the cache by the checked-out one the service returns. If the record is already
     * done, it is dropped from the cache and the exception's message is shown. A full reload
     * follows either way, and the lock is released last.
     */
    @Background
    public void checkOutCheckingRecord(CheckingRecord checkingRecord) {
        try {

            CheckingRecord checkedOutCheckingRecord = checkingRecordService.checkOutCheckingRecord(checkingRecord);

            // remove relies on CheckingRecord equality. The returned record is appended, so it
            // sits at the end of the list until the reload replaces the whole list.
            checkingRecords.remove(checkingRecord);
            checkingRecords.add(checkedOutCheckingRecord);
            setupCheckingRecords(this.checkingRecords, ConnectivityHelper.isOnline(application));

        } catch (AlreadyDoneException ex) {
            checkingRecords.remove(checkingRecord);
            setupCheckingRecords(this.checkingRecords, ConnectivityHelper.isOnline(application));
            showError(ex.getMessage());
        }
        refreshData();
        rowClickLock = false;
    }

    /**
     * The neutral OK button only closes the dialog. Its colour is set in the show listener because
     * getButton returns the button only once the dialog has been shown.
     */
    @UiThread
    void showError(String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getContext());
        String errorString = getResources().getString(R.string.error);
        alertDialogBuilder.setTitle(errorString);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.ok), null);

        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                neutralButton.setTextColor(colorPrimary);
            }
        });

        dialog.show();
    }

    /**
     * Runs on a background thread. The service's boolean result decides whether the failure toast
     * is posted to the UI thread, and the reload and lock release happen afterwards in every case.
     */
    @Background
    public void checkInCheckingRecord(CheckingRecord checkingRecord) {
        // A false result means check-in failed; a toast is shown only while the fragment still has
        // an activity, and the refresh and lock release below run either way.
        if (!checkingRecordService.checkInCheckingRecord(checkingRecord) && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String somethingWentWrong = getResources().getString(R.string.something_went_wrong_when_checkin);
                    Toast toast = Toast.makeText(fragment.getContext(), somethingWentWrong, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
        refreshData();
        rowClickLock = false;
    }


    /**
     * Asks the service to undo the local check-out, then rebinds the cached list as it stands,
     * without a reload; the list is only fetched again on the next refreshData.
     */
    @Background
    public void resetCheckingRecord(CheckingRecord checkingRecord) {
        checkingRecordService.resetCheckedOutCheckingRecord(checkingRecord);
        setupCheckingRecords(this.checkingRecords, ConnectivityHelper.isOnline(application));
        rowClickLock = false;
    }

    /**
     * Deviation version of checkOutCheckingRecord: swap in the checked-out copy or drop an
     * already-done deviation, then reload and release the lock.
     */
    @Background
    public void checkOutDeviation(Deviation deviation) {
        try {

            Deviation checkedOutDeviation = deviationService.checkOutDeviation(deviation);
            deviationList.remove(deviation);
            deviationList.add(checkedOutDeviation);
            setupDeviation(this.deviationList, ConnectivityHelper.isOnline(application));

        } catch (AlreadyDoneException ex) {
            deviationList.remove(deviation);
            setupDeviation(this.deviationList, ConnectivityHelper.isOnline(application));
            showError(ex.getMessage());
        }
        refreshData();
        rowClickLock = false;
    }

    @Background
    public void checkInDeviation(Deviation deviation) {
        // As for checking records, no toast is shown once the fragment has no activity.
        if (!deviationService.checkInDeviation(deviation) && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String somethingWentWrong = getResources().getString(R.string.something_went_wrong_when_checkin_deviation);
                    Toast toast = Toast.makeText(fragment.getContext(), somethingWentWrong, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
        refreshData();
        rowClickLock = false;
    }

    @Background
    public void resetDeviation(Deviation deviation) {
        deviationService.resetCheckedOutDeviation(deviation);
        setupDeviation(this.deviationList, ConnectivityHelper.isOnline(application));
        rowClickLock = false;
    }

    /**
     * Takes the connectivity flag read by refreshData. doInBackground writes the shared
     * deviationList field off the main thread, and onPostExecute binds it on the main thread, so
     * the field is set before it is read.
     */
    class DeviationAsync extends AsyncTask<Void, Void, Void> {
        boolean isOnline;

        public DeviationAsync(boolean isOnline){
            this.isOnline = isOnline;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            deviationList = deviationService.getDeviations();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            setupDeviation(deviationList, isOnline);
        }
    }

    /**
     * Same pattern for pending checking records; each run replaces the checkingRecords field.
     */
    class CheckingRecordsAsync extends AsyncTask<Void, CheckingRecord, Void> {
            boolean isOnline;

        public CheckingRecordsAsync(boolean isOnline){
            this.isOnline = isOnline;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            checkingRecords = checkingRecordService.getCheckingRecords();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            setupCheckingRecords(checkingRecords, isOnline);
        }
    }

    /**
     * Loads the checking records finished today; no connectivity flag is needed because
     * setupKlaraIdag always renders them as online.
     */
    class KlaraIdagAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            klaralista = checkingRecordService.getLocalCheckingRecordsDoneToday();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            setupKlaraIdag(klaralista);
        }
    }

    /**
     * Loads the deviations finished today, with the same pattern as KlaraIdagAsync.
     */
    class DeviationDoneTodayAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            deviationDoneTodayList = deviationService.getLocalDeviationsDoneToday();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            setupDeviationDoneToday(deviationDoneTodayList);
        }
    }


    /**
     * Makes the same service call and cache patch as checkOutDeviation but does not reload
     * afterwards, so only the pending-deviation list changes until the next refresh.
     */
    @Background
    public void downloadDeviation(Deviation deviation) {
        try {

            Deviation checkedOutDeviation = deviationService.checkOutDeviation(deviation);
            deviationList.remove(deviation);
            deviationList.add(checkedOutDeviation);
            setupDeviation(deviationList, ConnectivityHelper.isOnline(application));

        } catch (AlreadyDoneException ex) {
            deviationList.remove(deviation);
            setupDeviation(deviationList, ConnectivityHelper.isOnline(application));
            showError(ex.getMessage());
        }
        rowClickLock = false;
    }

    /**
     * Only records whose status is SavedLocally or Modified open the control-point screen; any
     * other status is ignored without taking the lock. The lock covers the navigation call and is
     * released right after it returns.
     */
    @Override
    public void onCheckingRecordClick(final CheckingRecord checkingRecord) {
        if (rowClickLock) {
            return;
        }

        if (checkingRecord.getCheckingRecordAppStatus() != CheckingRecordAppStatus.SavedLocally
                && checkingRecord.getCheckingRecordAppStatus() != CheckingRecordAppStatus.Modified) {
            return;
        }
        rowClickLock = true;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                application.gotoSelectControlPoint(fragment, checkingRecord);
                rowClickLock = false;
            }
        });
    }

    /**
     * Picks the action from the record's status: NotCheckedOut checks out, SavedLocally resets and
     * Modified checks in. Each of these background methods releases the lock itself when it
     * finishes; for any other status the lock is released here at once.
     */
    @Override
    public void onCheckingRecordStatusButtonClicked(CheckingRecord checkingRecord) {
        if (rowClickLock) {
            return;
        }
        rowClickLock = true;

        if (checkingRecord.getCheckingRecordAppStatus() == CheckingRecordAppStatus.NotCheckedOut) {
            checkOutCheckingRecord(checkingRecord);
        } else if (checkingRecord.getCheckingRecordAppStatus() == CheckingRecordAppStatus.SavedLocally) {
            resetCheckingRecord(checkingRecord);
        } else if (checkingRecord.getCheckingRecordAppStatus() == CheckingRecordAppStatus.Modified) {
            checkInCheckingRecord(checkingRecord);
        } else {
            rowClickLock = false;
        }
    }

    @Override
    public void onDeviationClick(final Deviation deviation) {
        // Local deviations open the deviation screen without checking or taking the lock, so they
        // stay openable even while a status action is running.
        if (deviation.getDeviationStatus() == DeviationStatus.SavedLocally
                || deviation.getDeviationStatus() == DeviationStatus.Modified) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    application.startDeviationActivity(fragment, deviation);
                }
            });
        } else if (!rowClickLock) {
            // The download takes the status buttons' lock and releases it when it is done.
            rowClickLock = true;
            downloadDeviation(deviation);
        }
    }

    /**
     * Same status dispatch as for checking records, sending NotCheckedOut to check-out,
     * SavedLocally to reset and Modified to check-in, and releasing the lock at once for any other
     * status.
     */
    @Override
    public void onDeviationStatusButtonClicked(Deviation deviation) {
        if (rowClickLock) {
            return;
        }
        rowClickLock = true;

        if (deviation.getDeviationStatus() == DeviationStatus.NotCheckedOut) {
            checkOutDeviation(deviation);
        } else if (deviation.getDeviationStatus() == DeviationStatus.SavedLocally) {
            resetDeviation(deviation);
        } else if (deviation.getDeviationStatus() == DeviationStatus.Modified) {
            checkInDeviation(deviation);
        } else {
            rowClickLock = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // init reloads every list after the child screen closes, whatever the request or result
        // code, so changes made there show up on return.
        this.init();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
