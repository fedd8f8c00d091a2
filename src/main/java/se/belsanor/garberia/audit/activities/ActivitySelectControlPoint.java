/*
 * Shows a stored checking record as a drill-down list and lets the user sign and submit it. After
 * the views are bound, init loads the record's JSON row on a background thread, parses it with
 * Gson into checkingRecord, and then fills the adapter on the UI thread through loadLocations. The
 * root level lists locations. Opening a location shows its groups and points, and opening a group
 * shows its points. Each level is pushed onto lists as a (title, items) pair, and onBackPressed
 * pops one. Answer changes reported by the adapter are saved locally, and deviation results come
 * back through onActivityResult onto devControlInstance.
 */
package se.belsanor.garberia.audit.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.UiThread;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

import se.garberia.audit.R;
import se.belsanor.garberia.audit.ApplicationAudit;
import se.belsanor.garberia.audit.adapters.AdapterRecyclerViewSelectControlPoint;
import se.belsanor.garberia.audit.enums.CheckingRecordAppStatus;
import se.belsanor.garberia.audit.enums.ControlInstanceType;
import se.belsanor.garberia.audit.enums.ValidationValueType;
import se.belsanor.garberia.audit.helpers.ConnectivityHelper;
import se.belsanor.garberia.audit.helpers.DatabaseHelper;
import se.belsanor.garberia.audit.helpers.ValidationHelper;
import se.belsanor.garberia.audit.model.CheckingRecord;
import se.belsanor.garberia.audit.model.ControlGroupInstance;
import se.belsanor.garberia.audit.model.ControlInstance;
import se.belsanor.garberia.audit.model.ControlLocationInstance;
import se.belsanor.garberia.audit.model.ControlPointInstance;
import se.belsanor.garberia.audit.model.DbCheckingRecord;
import se.belsanor.garberia.audit.model.Deviation;
import se.belsanor.garberia.audit.service.CheckingRecordService;

/**
 * Acts as the adapter's listener for clicks and value changes, and as the click listener for the
 * sign menu item.
 */
@EActivity(R.layout.activity_select_control_group)
public class ActivitySelectControlPoint extends AppCompatActivity implements AdapterRecyclerViewSelectControlPoint.OnControlChangedListener, MenuItem.OnMenuItemClickListener {

    @App
    public ApplicationAudit application;

    /**
     * Rows are keyed by the Integer record id and hold the whole record as JSON text, which
     * loadDBCheckingRecord parses.
     */
    @OrmLiteDao(helper = DatabaseHelper.class) Dao<DbCheckingRecord, Integer> dbCheckingRecords;

    @Bean AdapterRecyclerViewSelectControlPoint adapterSelectControlPoint;
    @Bean
    public CheckingRecordService checkingRecordService;
    @Bean
    ValidationHelper validationHelper;

    @ViewById(R.id.recyclerview)
    RecyclerView recyclerView;

    @ViewById(R.id.points_title) TextView pointsTitle;

    @Extra("CHECKINGRECORDID")
    Integer checkingRecordId;

    @ColorRes(R.color.colorAccentLightTransparent)
    int colorAccentLightTransparent;

    @ColorRes(R.color.colorPrimary)
    int colorPrimary;

    /**
     * Null until loadDBCheckingRecord has parsed it. It is read and written from both the UI
     * thread and background tasks, and edits to its nested instances are saved by storing this
     * whole object.
     */
    CheckingRecord checkingRecord;
    /**
     * Set each time the deviation screen is opened, so the deviation that comes back in
     * updateCheckingRecord is attached to the instance that opened it.
     */
    ControlInstance devControlInstance;

    /**
     * Holds the root level, which is the record's locations, and is the list stored as the first
     * entry of lists.
     */
    List<ControlInstance> instanceList = new ArrayList<>();

    /**
     * Holds a single saved layout state, which each drill-down overwrites and onBackPressed
     * restores.
     */
    private Parcelable recyclerViewState;

    // Navigation stack of (title, items) shown in the list
    LinkedList<Pair<String,ArrayList<ControlInstance>>> lists = new LinkedList<>();
    /**
     * Shown by the save button of the signing dialog and dismissed at the end of
     * checkInCheckingRecord.
     */
    ProgressDialog progressDialog;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_checkingrecord, menu);
        // Only the sign item gets a listener; any other item in the menu is left to the default
        // handling.
        MenuItem signItem = menu.findItem(R.id.sign);
        signItem.setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Completeness is checked before connectivity, so an unfinished record gets the not-done
        // dialog even when the device is offline. Nothing is submitted unless both checks pass.
        if( isCheckingRecordDone() ) {
            if(ConnectivityHelper.isOnline(application)){
                showSigningDialog();
            } else {
                showNotOnlineDialog();
            }
        } else {
            showNotDoneDialog();
        }
        // Returning false marks the click as not consumed, so the normal menu handling still runs
        // after this listener.
        return false;
    }

    /**
     * Walks each location's own points and then the points of each of its groups, and returns
     * false at the first point that validationHelper reports as not done. For example, a location
     * whose two points are done but whose one group holds an unfinished point yields false. A
     * record with no locations counts as done.
     */
    private boolean isCheckingRecordDone() {
        List<ControlLocationInstance> locations = checkingRecord.getLocations();
        ControlGroupInstance instance;

        for( ControlLocationInstance location : locations) {

            List<ControlPointInstance> controlPointInstances = location.getControlPointInstances();
            if(!isControlPointInstancesDone(controlPointInstances)) {
                return false;
            }

            List<ControlGroupInstance> controlGroupInstances = location.getControlGroupInstances();
            // A null group list is treated as a location without groups.
            if(controlGroupInstances  != null) {
                for (int i = 0; i < controlGroupInstances.size(); i++) {
                    instance = controlGroupInstances.get(i);
                    List<ControlPointInstance> groupControlPointInstances = instance.getControlPointInstances();
                    if(groupControlPointInstances  != null) {
                        if(!isControlPointInstancesDone(groupControlPointInstances)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * A null or empty list counts as done, so a location or group without points never blocks
     * signing.
     */
    private boolean isControlPointInstancesDone(List<ControlPointInstance> controlPointInstances) {
        if(controlPointInstances  != null) {
            for( int i = 0; i < controlPointInstances.size(); i++ ) {
                ControlPointInstance controlPointInstance = controlPointInstances.get(i);
                if(!validationHelper.isControlPointDone(controlPointInstance))
                    return false;
            }
        }
        return true;
    }

    @UiThread
    public void showNotDoneDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.sign_checkingrecord));
        dialogBuilder.setMessage(getResources().getString(R.string.checkingrecord_not_finished));
        dialogBuilder.setNeutralButton(getResources().getString(R.string.ok),null);
        final AlertDialog dialog = dialogBuilder.create();

        // The button is coloured in onShow because the dialog's buttons can only be fetched once
        // the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                neutralButton.setTextColor(colorPrimary);
            }
        });
        dialog.show();
    }

    @UiThread
    public void showNotOnlineDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.sign_checkingrecord));
        dialogBuilder.setMessage(getResources().getString(R.string.sign_checkingrecord_not_online));
        dialogBuilder.setNeutralButton(getResources().getString(R.string.ok), null);
        final AlertDialog dialog = dialogBuilder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                neutralButton.setTextColor(colorPrimary);
            }
        });
        dialog.show();
    }

    @UiThread
    public void showSigningDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.sign_checkingrecord));

        // The inflated layout must contain the signfield and comment inputs, which are looked up
        // by id below.
        ScrollView scrollView = (ScrollView) LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);

        final EditText signInput = (EditText) scrollView.findViewById(R.id.signfield);
        signInput.setInputType(InputType.TYPE_CLASS_TEXT);

        // Both fields are prefilled from the record, so reopening the dialog shows the earlier
        // signature and comment.
        signInput.setText(checkingRecord.getSignature());
        signInput.setCursorVisible(true);

        final EditText commentInput = (EditText) scrollView.findViewById(R.id.comment);
        commentInput.setInputType(InputType.TYPE_CLASS_TEXT);

        commentInput.setText(checkingRecord.getComment());
        commentInput.setCursorVisible(true);

        dialogBuilder.setView(scrollView);

        final ActivitySelectControlPoint activity = this;

        dialogBuilder.setPositiveButton(getResources().getString(R.string.save_checklist), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The keyboard is hidden before the dialog closes because the dialog opens with
                // the soft input forced visible.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(signInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The record only takes the typed values on save. Cancel leaves its signature and
                // comment unchanged.
                checkingRecord.setSignature(signInput.getText().toString());
                checkingRecord.setComment(commentInput.getText().toString());
                // checkInCheckingRecord dismisses the progress dialog before it finishes.
                progressDialog = ProgressDialog.show(activity,"", "Loading...",true);
                checkInCheckingRecord();
            }
        });

        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(signInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                dialogInterface.cancel();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorPrimary);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorPrimary);
            }
        });
        // Opens the keyboard with the dialog so the signature can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Keeps Save enabled only while the signature is non-empty. For example, clearing the
        // field disables Save, and typing one character enables it again and restores its colour.
        signInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable text) {
                if (text.toString().length() == 0) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorPrimary);
                }
            }
        });
        dialog.show();
        // The watcher only fires on later edits, and the prefilled text was set before it was
        // attached. The starting state is therefore set here, after show, when the button exists:
        // a null or empty signature leaves Save disabled and faded.
        if(checkingRecord.getSignature() == null || checkingRecord.getSignature().length() == 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorAccentLightTransparent);
        }
    }

    /**
     * Runs off the UI thread. If the service reports that check-in did not succeed, the record is
     * stored locally instead. In either case the screen returns RESULT_OK with the record instance
     * id and finishes.
     */
    @Background
    void checkInCheckingRecord() {
        if(!checkingRecordService.checkInCheckingRecord(checkingRecord)) {
            checkingRecordService.storeCheckingRecordLocally(checkingRecord);
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("checkingRecordId",checkingRecord.getCheckingRecordInstanceId());
        setResult(RESULT_OK,returnIntent);
        progressDialog.dismiss();
        finish();
    }

    /**
     * Runs after the views are bound. The title and subtitle come from the application object
     * rather than from the record.
     */
    @AfterViews
    void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        setTitle(application.title);
        getSupportActionBar().setSubtitle(application.subTitle);

        // Loading starts only here, because loadLocations needs recyclerView and pointsTitle to be
        // bound.
        loadDBCheckingRecord();
    }

    /**
     * Reads the stored JSON row for checkingRecordId and parses it into checkingRecord. On a
     * SQLException, checkingRecord stays null, and loadLocations will then fail on it. If no row
     * exists, queryForId yields null and getJson throws.
     */
    @Background
    void loadDBCheckingRecord() {
        Gson gson = new Gson();

        try {
            // The JSON row is read for the id passed as an extra, so checkingRecordId must be set
            // before this runs.
            DbCheckingRecord dbCheckingRecord = dbCheckingRecords.queryForId(checkingRecordId);

            checkingRecord = gson.fromJson(dbCheckingRecord.getJson(), CheckingRecord.class);
        } catch (SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        // The hand-off to the UI thread happens even after a SQLException, because loadLocations
        // touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadLocations();
            }
        });
    }


    @UiThread
    void loadLocations() {
        // The listener and the activity are set on the adapter before it gets data, so clicks and
        // value changes reach this activity.
        adapterSelectControlPoint.setOnControlChangedListener(this);
        adapterSelectControlPoint.setActivity(this);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapterSelectControlPoint);
        recyclerView.setNestedScrollingEnabled(false);

        // Requires at least one checking record language, since get(0) supplies the root title.
        // instanceList is an ArrayList, so the cast below holds.
        instanceList.addAll(checkingRecord.getLocations());

        // This root pair is the first entry of lists, and onBackPressed never pops below it.
        lists.add(new Pair<>(checkingRecord.getCheckingRecordLanguages().get(0).getName(), (ArrayList<ControlInstance>) instanceList));
        adapterSelectControlPoint.replaceDataset(instanceList);
    }

    /**
     * Only locations and groups navigate; any other instance type leaves the list as it is. For
     * example, a location with 2 groups and 3 points shows 5 rows, with the groups at positions 0
     * and 1.
     */
    @Override
    public void onItemClick(ControlInstance instance) {
        // The scroll state of the level being left is kept, so going back returns to it.
        recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        if (instance.getControlInstanceType() == ControlInstanceType.LOCATION) {

            List<ControlInstance> instances = new ArrayList<>();
            if (instance.getControlGroupInstances() != null) instances.addAll(instance.getControlGroupInstances());
            if (instance.getControlPointInstances() != null) instances.addAll(instance.getControlPointInstances());

            // The cast holds because instances is built as an ArrayList just above.
            lists.addLast(new Pair<>(instance.getName(), (ArrayList<ControlInstance>) instances));


            pointsTitle.setText(instance.getName());
            pointsTitle.setVisibility(View.VISIBLE);

            adapterSelectControlPoint.replaceDataset(instances);
            recyclerView.scrollToPosition(0);
        } else if( instance.getControlInstanceType() == ControlInstanceType.GROUP ) {
            // The group title comes from the first entry of its language list, which must be
            // non-empty.
            String pointTitle = instance.getControlGroupLanguages().get(0).getName();
            List<ControlInstance> instances = new ArrayList<>();
            if (instance.getControlPointInstances() != null) instances.addAll(instance.getControlPointInstances());

            lists.addLast(new Pair<>(pointTitle, (ArrayList<ControlInstance>) instances));

            pointsTitle.setText(instance.controlGroupLanguages.get(0).getName());
            pointsTitle.setVisibility(View.VISIBLE);

            adapterSelectControlPoint.replaceDataset(instances);
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * With only the root level left, back finishes the activity. Otherwise the top level is popped
     * and the previous level's title and items are shown again.
     */
    @Override
    public void onBackPressed() {
        if( lists.size() <=1 ) {
            finish();
        } else {
            lists.removeLast();

            pointsTitle.setText(lists.getLast().first);
            adapterSelectControlPoint.replaceDataset(lists.getLast().second);
            // Restores the scroll position that was saved by the most recent drill-down.
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);

        }
    }


    /**
     * Every value change marks the record Modified and saves it locally after the deviation
     * handling. A No or Deviation answer opens the deviation screen when it was triggered, or when
     * the reading or the deviation is still missing. Any other answer clears an existing
     * deviation.
     */
    @Override
    public void onValueChanged(ControlInstance controlInstance, Boolean isDeviationRequired) {
        checkingRecord.setCheckingRecordAppStatus(CheckingRecordAppStatus.Modified);

        if (controlInstance.getValidationValueType() == ValidationValueType.No || controlInstance.getValidationValueType() == ValidationValueType.Deviation) {
            devControlInstance = controlInstance;
            // For example, a Deviation answer that was not triggered, with both a reading and a
            // deviation present, opens no screen and is only saved.
            if(isDeviationRequired || controlInstance.getReadingValue() == null || controlInstance.getDeviation() == null) {
                application.startDeviationActivityFromControlPoint(this, controlInstance.getDeviation(), devControlInstance);
            }
        }else {
            controlInstance.setDeviation(null);
        }
        // The save happens after the deviation has been cleared, so a record that changed away
        // from No or Deviation is stored without its old deviation.
        checkingRecordService.storeCheckingRecordLocally(checkingRecord);
    }

    @Override
    public void onDeviationChanged(ControlInstance instance) {

    }
    /**
     * Opens the deviation screen for the given instance directly and remembers the instance, so
     * the result lands on it.
     */
    public void openDeviation(ControlInstance instance) {
        devControlInstance = instance;
        application.startDeviationActivityFromControlPoint(this, instance.getDeviation(), devControlInstance);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from the deviation activity
        if(requestCode == 20) {
            // The returned JSON is handed to updateCheckingRecord, which parses it off the UI
            // thread.
            updateCheckingRecord(data.getStringExtra("DEVIATION"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Parses the returned JSON into a Deviation and attaches it to the instance that opened the
     * screen, if one is remembered. It then saves the whole record locally and refreshes the list
     * on the UI thread.
     */
    @Background
    public void updateCheckingRecord(String deviationJson) {
        Gson gson = new Gson();
        Deviation deviation = gson.fromJson(deviationJson, Deviation.class);
        if(devControlInstance != null)
            devControlInstance.setDeviation(deviation);

        checkingRecordService.storeCheckingRecordLocally(checkingRecord);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A full refresh is used so that whichever row holds the updated instance redraws
                // its deviation state.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }
}
