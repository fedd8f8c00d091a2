/*
 * Shows a checking record as a drill-down list of locations, groups and control points, lets the
 * user answer points and record deviations, and signs the record once every point is done. Loading
 * runs init, then loadDBCheckingRecord off the UI thread, then loadLocations, which seeds the
 * lists stack that onItemClick pushes and onBackPressed pops. Every answer or deviation change
 * rewrites the whole record to local storage through checkingRecordService. Signing goes from the
 * menu item through completeness and connectivity checks to the signing dialog, then to
 * checkInCheckingRecord, which returns the record id as the result and finishes.
 */
package se.garberia.audit.activities;

import android.app.Activity;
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

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.R;
import se.garberia.audit.adapters.AdapterRecyclerViewSelectControlPoint;
import se.garberia.audit.enums.CheckingRecordAppStatus;
import se.garberia.audit.enums.ControlInstanceType;
import se.garberia.audit.enums.ValidationValueType;
import se.garberia.audit.helpers.ConnectivityHelper;
import se.garberia.audit.helpers.DatabaseHelper;
import se.garberia.audit.helpers.ValidationHelper;
import se.garberia.audit.model.CheckingRecord;
import se.garberia.audit.model.CheckingRecordLanguage;
import se.garberia.audit.model.ControlGroupInstance;
import se.garberia.audit.model.ControlGroupLanguage;
import se.garberia.audit.model.ControlInstance;
import se.garberia.audit.model.ControlLocationInstance;
import se.garberia.audit.model.ControlPointInstance;
import se.garberia.audit.model.DbCheckingRecord;
import se.garberia.audit.model.Deviation;
import se.garberia.audit.service.CheckingRecordService;

/**
 * Serves as the adapter's OnControlChangedListener and as the sign menu item's click listener;
 * checkingRecord is only set once loading has run, so the handlers here rely on that having
 * happened.
 */
@EActivity(R.layout.activity_select_control_group)
public class ActivitySelectControlPoint extends AppCompatActivity implements AdapterRecyclerViewSelectControlPoint.OnControlChangedListener, MenuItem.OnMenuItemClickListener {
    @App
    public ApplicationAudit application;

    /**
     * Row id of the stored DbCheckingRecord whose JSON is loaded, set from the CHECKINGRECORDID
     * intent extra.
     */
    @Extra("CHECKINGRECORDID")
    Integer checkingRecordId;
    /**
     * Record parsed from that JSON, edited on every level and the one stored and checked in; the
     * lists built from it hold the same instance objects, so changes made through the adapter land
     * in this record.
     */
    CheckingRecord checkingRecord;
    @ViewById(R.id.recyclerview)
    RecyclerView recyclerView;
    @ViewById(R.id.points_title)
    TextView pointsTitle;

    @Bean
    ValidationHelper validationHelper;
    @Bean
    AdapterRecyclerViewSelectControlPoint adapterSelectControlPoint;
    @Bean
    public CheckingRecordService checkingRecordService;


    @OrmLiteDao(helper = DatabaseHelper.class)
    Dao<DbCheckingRecord, Integer> dbCheckingRecords;

    @ColorRes(R.color.colorPrimary)
    int colorPrimary;

    @ColorRes(R.color.colorAccentLightTransparent)
    int colorAccentLightTransparent;

    /**
     * Top level of the screen: the record's locations, filled in loadLocations.
     */
    List<ControlInstance> instanceList = new ArrayList<>();
    /**
     * Navigation stack of (title, items) pairs: the root holds the first language name and the
     * locations, and each opened location or group pushes one entry. Example: root, then location
     * A, then a group inside A gives three entries, and one back press shows A's items again.
     */
    LinkedList<Pair<String, ArrayList<ControlInstance>>> lists = new LinkedList<>();
    /**
     * Shown once signing is confirmed.
     */
    ProgressDialog progressDialog;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_checkingrecord, menu);
        // Only the sign item gets a listener here, so it is handled in onMenuItemClick.
        menu.findItem(R.id.sign).setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Signing needs every control point done and a network connection; each failed check shows
        // its own dialog and nothing else happens.
        if(isCheckingRecordDone()) {
            if(ConnectivityHelper.isOnline(application)) {
                showSigningDialog();
            }
            else {
                showNotOnlineDialog();
            }
        }
        else {
            showNotDoneDialog();
        }
        // Returning false does not consume the click, so the activity's normal menu handling also
        // runs.
        return false;
    }

    private boolean isCheckingRecordDone() {

        // Done means each point directly under each location and each point in each of its groups
        // passes validationHelper.isControlPointDone. Null lists count as done, and a record with
        // no locations gives true. Example: a location whose second group holds one unfinished
        // point returns false at that group.
        for (ControlLocationInstance controlLocationInstance : checkingRecord.getLocations()) {
            if (!isControlPointInstancesDone(controlLocationInstance.getControlPointInstances()))
                return false;

            List<ControlGroupInstance> controlGroupInstances = controlLocationInstance.getControlGroupInstances();

            if (controlGroupInstances != null) {
                for (ControlGroupInstance controlGroupInstance : controlGroupInstances) {
                    List<ControlPointInstance> controlPointInstances = controlGroupInstance.getControlPointInstances();

                    if (null != controlPointInstances) {
                        if (!isControlPointInstancesDone(controlPointInstances))
                            return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Stops at the first point not done; a null or empty list passes.
     */
    private boolean isControlPointInstancesDone(List<ControlPointInstance> list) {
        if (null != list){
            for (int i = 0; i < list.size(); i++) {
                if (!validationHelper.isControlPointDone(list.get(i)))
                    return false;
            }
        }

        return true;
    }


    @UiThread
    public void showNotDoneDialog() {
        // Message with one OK button; its color is set in the OnShowListener because dialog
        // buttons only exist once the dialog is shown.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.sign_checkingrecord));

        alertDialogBuilder.setMessage(getResources().getString(R.string.checkingrecord_not_finished));

        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.ok), null);

        final AlertDialog dialog = alertDialogBuilder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(colorPrimary);
            }
        });

        dialog.show();
    }

    @UiThread
    public void showNotOnlineDialog() {
        // Same layout as showNotDoneDialog, with the not-online message.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.sign_checkingrecord));

        alertDialogBuilder.setMessage(getResources().getString(R.string.sign_checkingrecord_not_online));

        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.ok), null);

        final AlertDialog dialog = alertDialogBuilder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(colorPrimary);
            }
        });

        dialog.show();
    }

    @UiThread
    public void showSigningDialog() {
        // Collects signature and comment, prefilled from the record. Confirm copies both into the
        // record and starts checkInCheckingRecord; cancel only hides the keyboard and closes.
        // Confirm stays disabled while the signature field is empty.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.sign_checkingrecord));

        LayoutInflater inflater = LayoutInflater.from(this);

        ScrollView layout = (ScrollView) inflater.inflate( R.layout.dialog_layout, null );
        final EditText signInput = (EditText) layout.findViewById(R.id.signfield);
        signInput.setInputType(InputType.TYPE_CLASS_TEXT);
        signInput.setText(checkingRecord.getSignature());
        signInput.setCursorVisible(true);

        final EditText commentInput = (EditText) layout.findViewById(R.id.comment);
        commentInput.setInputType(InputType.TYPE_CLASS_TEXT);
        commentInput.setText(checkingRecord.getComment());
        commentInput.setCursorVisible(true);

        alertDialogBuilder.setView(layout);

        final Activity activity = this;

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.save_checklist),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // hide the soft keyboard
                    inputManager.hideSoftInputFromWindow(signInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Copied before checkInCheckingRecord so the entered values are what gets sent
                    // or stored.
                    checkingRecord.setSignature(signInput.getText().toString());
                    checkingRecord.setComment(commentInput.getText().toString());
                    // checkInCheckingRecord dismisses this progress dialog before it finishes.
                    progressDialog = ProgressDialog.show(activity, "", "Loading...", true);
                    checkInCheckingRecord();
                }
            });

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // hide the soft keyboard
                inputManager.hideSoftInputFromWindow(signInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                dialog.cancel();
            }
        });

        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colorPrimary);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorPrimary);
            }
        });
        // Opens the soft keyboard together with the dialog so the signature can be typed right
        // away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        signInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked on each edit: empty text disables confirm, any text enables it and
                // restores the primary color. Whitespace-only text counts as non-empty, since only
                // length is tested.
                if (s.toString().length() == 0) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
                else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorPrimary);
                }
            }
        });


        dialog.show();

        // The initial state must be set after show(), since getButton has no button before then; a
        // null or empty stored signature starts with confirm disabled and drawn in
        // colorAccentLightTransparent.
        if((checkingRecord.getSignature() == null) || (checkingRecord.getSignature().length() == 0)) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorAccentLightTransparent);
        }
    }

    @Background
    void checkInCheckingRecord() {
        // Runs off the UI thread through the subclass. If the check-in returns false the record is
        // stored locally instead; either way the caller gets RESULT_OK with the record's instance
        // id under checkingRecordId.
        if (!checkingRecordService.checkInCheckingRecord(checkingRecord)) {
            checkingRecordService.storeCheckingRecordLocally(checkingRecord);
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra("checkingRecordId", checkingRecord.getCheckingRecordInstanceId());
        setResult(Activity.RESULT_OK,returnIntent);
        progressDialog.dismiss();
        finish();
    }

    @AfterViews
    void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Title and subtitle come from fields on the application object.
        setTitle(application.title);
        getSupportActionBar().setSubtitle(application.subTitle);

        loadDBCheckingRecord();
    }

    /**
     * Loads the stored JSON for checkingRecordId off the UI thread, then builds the list on the UI
     * thread. On a SQLException the exception is reported and checkingRecord stays null, so
     * loadLocations will fail.
     */
    @Background
    void loadDBCheckingRecord() {
        Gson gson = new Gson();

        try {
            // The stored row's JSON column is parsed into the full CheckingRecord.
            DbCheckingRecord dbCheckingRecord = dbCheckingRecords.queryForId(checkingRecordId);
            checkingRecord = gson.fromJson(dbCheckingRecord.getJson(), CheckingRecord.class);
        } catch (SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        // The list is built on the UI thread because it touches views and the adapter; this runs
        // after the try even when the query failed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadLocations();
            }
        });
    }

    @UiThread
    void loadLocations() {
        // Wires the adapter and layout, then shows the locations as the root level. Needs
        // checkingRecord loaded and at least one language, since get(0) reads the first.
        adapterSelectControlPoint.setOnControlChangedListener(this);
        adapterSelectControlPoint.setActivity(this);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapterSelectControlPoint);
        recyclerView.setNestedScrollingEnabled(false);

        instanceList.addAll(checkingRecord.getLocations());

        CheckingRecordLanguage firstLanguage = checkingRecord.getCheckingRecordLanguages().get(0);
        // The root pair uses the first language's name as its title, which onBackPressed shows
        // when returning to the top; the cast holds because instanceList is created as an
        // ArrayList.
        lists.add(new Pair<String, ArrayList<ControlInstance>>(firstLanguage.getName(), (ArrayList<ControlInstance>) instanceList));

        adapterSelectControlPoint.replaceDataset(instanceList);
    }

    /**
     * Scroll state saved by the latest onItemClick; only one value is kept, and onBackPressed
     * reapplies it.
     */
    private Parcelable recyclerViewState;

    @Override
    public void onItemClick(ControlInstance instance) {
        // The scroll state of the level being left is kept, so back returns to where it was.
        recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        // A location opens its groups followed by its own points; a group opens its points, titled
        // with its first group language name. Any other type only saves the scroll state.
        if(instance.getControlInstanceType() == ControlInstanceType.LOCATION) {
            List<ControlInstance> controlInstances = new ArrayList<>();
            // Null child lists are skipped, so a location with neither shows an empty level that
            // still takes one back press to leave.
            if (instance.getControlGroupInstances() != null) controlInstances.addAll(instance.getControlGroupInstances());
            if (instance.getControlPointInstances() != null) controlInstances.addAll(instance.getControlPointInstances());

            lists.addLast(new Pair<String, ArrayList<ControlInstance>>(instance.getName(), (ArrayList<ControlInstance>) controlInstances));
            pointsTitle.setText(instance.getName());
            pointsTitle.setVisibility(View.VISIBLE);

            adapterSelectControlPoint.replaceDataset(controlInstances);
            recyclerView.scrollToPosition(0);
        } else if(instance.getControlInstanceType() == ControlInstanceType.GROUP) {
            String groupName = instance.getControlGroupLanguages().get(0).getName();
            List<ControlInstance> controlInstances = new ArrayList<>();
            if (instance.getControlPointInstances() != null) controlInstances.addAll(instance.getControlPointInstances());

            lists.addLast(new Pair<String, ArrayList<ControlInstance>>(groupName, (ArrayList<ControlInstance>) controlInstances));

            pointsTitle.setText(instance.controlGroupLanguages.get(0).getName());
            pointsTitle.setVisibility(View.VISIBLE);
            adapterSelectControlPoint.replaceDataset(controlInstances);
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onBackPressed() {
        // With only the root left, back closes the screen; otherwise it pops one level, shows the
        // previous title and items, and reapplies the saved scroll state.
        if(lists.size() <= 1) {
            finish();
        }
        else {
            lists.removeLast();
            pointsTitle.setText(lists.getLast().first);
            adapterSelectControlPoint.replaceDataset(lists.getLast().second);
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
    }

    @Override
    public void onValueChanged(ControlInstance controlInstance, Boolean isDeviationRequired) {
        // Any answer marks the record modified. For a No or Deviation answer the deviation screen
        // opens when the adapter requires it, no reading is set or no deviation exists yet; any
        // other answer drops the deviation. The whole record is then stored locally.
        checkingRecord.setCheckingRecordAppStatus(CheckingRecordAppStatus.Modified);

        if((controlInstance.getValidationValueType() == ValidationValueType.No) ||
                (controlInstance.getValidationValueType() == ValidationValueType.Deviation)) {

            // Remembered so the deviation coming back from that screen is attached to this
            // instance in updateCheckingRecord.
            devControlInstance = controlInstance;
            if (isDeviationRequired || controlInstance.getReadingValue() == null || controlInstance.getDeviation() == null)
                application.startDeviationActivityFromControlPoint(this, controlInstance.getDeviation(), devControlInstance);
        } else {
            controlInstance.setDeviation(null);
        }
        checkingRecordService.storeCheckingRecordLocally(checkingRecord);
    }

    /**
     * Target of the next deviation result; each opening of the deviation screen replaces it.
     */
    ControlInstance devControlInstance;

    @Override
    public void onDeviationChanged(ControlInstance controlInstance) {
    }

    /**
     * Opens the deviation screen with the instance's current deviation and makes the instance the
     * result's target.
     */
    public void openDeviation(ControlInstance instance) {
        devControlInstance = instance;
        application.startDeviationActivityFromControlPoint(this, instance.getDeviation(),
                devControlInstance);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 20 carry the deviation as JSON in the DEVIATION extra;
        // resultCode is not checked here.
        if(requestCode == 20) {
            updateCheckingRecord(data.getStringExtra("DEVIATION"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Background
    public void updateCheckingRecord(String deviationJson) {
        Gson gson = new Gson();

        Deviation resultDeviation = gson.fromJson(deviationJson, Deviation.class);

        if (devControlInstance != null) {
            devControlInstance.setDeviation(resultDeviation);
        }
        checkingRecordService.storeCheckingRecordLocally(checkingRecord);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }
}
