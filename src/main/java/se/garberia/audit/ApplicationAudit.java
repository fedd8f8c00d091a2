/*
 * Application object that carries the app's shared navigation helpers. Each go-to method builds an
 * Intent for one screen, adds its data as extras (Gson JSON strings, ids or an email) and starts
 * that screen. onCreate stores the instance in the static GLOBAL_APP_CONTEXT. goToMain writes the
 * chosen workplace into sharedPreferencesBean before it opens the main screen.
 * gotoSelectControlPoint saves the checking record in the local database and passes only its id
 * on. The dbCheckingRecords DAO and sharedPreferencesBean are filled in by the ApplicationAudit_
 * subclass in its onCreate, and these methods rely on that having run.
 */
package se.garberia.audit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

import se.garberia.audit.activities.ActivityAdminSearch_;
import se.garberia.audit.activities.ActivityDeviation_;
import se.garberia.audit.activities.ActivityLogin_;
import se.garberia.audit.activities.ActivityMain_;
import se.garberia.audit.activities.ActivitySelectControlPoint;
import se.garberia.audit.activities.ActivitySelectControlPoint_;
import se.garberia.audit.activities.ActivityWorkplace_;
import se.garberia.audit.fragments.FragmentHome;
import se.garberia.audit.helpers.DatabaseHelper;
import se.garberia.audit.model.CheckingRecord;
import se.garberia.audit.model.ControlInstance;
import se.garberia.audit.model.DbCheckingRecord;
import se.garberia.audit.model.Deviation;
import se.garberia.audit.model.OrganizationalData;
import se.garberia.audit.model.SharedPreferenceBean;
import se.garberia.audit.model.Workplace;

@EApplication
public class ApplicationAudit extends Application {

    private static final String TAG = ApplicationAudit.class.getName();
    /**
     * Intent extra keys used by the methods below; each key is its own name as a string, and
     * EXTRA_WORKPLACE, for example, carries a Workplace serialised to JSON.
     */
    public static final String INSTANCE = "INSTANCE";
    public static final String DEVIATIONID = "DEVIATIONID";
    public static final String CHECKINGRECORDID = "CHECKINGRECORDID";
    public static final String EXTRA_WORKPLACE = "WORKPLACE";
    public static final String EXTRA_EMAIL = "EMAIL";
    public static final String DEVIATION = "DEVIATION";
    /**
     * Set to the application in onCreate and null until then.
     */
    public static Context GLOBAL_APP_CONTEXT;

    /**
     * DAO for checking records stored on the device, keyed by an Integer id;
     * gotoSelectControlPoint writes through it.
     */
    @OrmLiteDao(helper = DatabaseHelper.class)
    Dao<DbCheckingRecord, Integer> dbCheckingRecords;

    @Bean
    public SharedPreferenceBean sharedPreferencesBean;

    /**
     * Action bar title and subtitle that gotoSelectControlPoint copies from the home screen, kept
     * on the application object so they outlive that fragment.
     */
    public String title, subTitle;

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationAudit.GLOBAL_APP_CONTEXT = this;
    }

    /**
     * The customer id, object id, organisational data and local-data flag are written to
     * preferences first, so they are already stored when the main screen starts. The workplace
     * itself travels as JSON under EXTRA_WORKPLACE, and the result returns to the calling activity
     * with request code 10.
     */
    public void goToMain(final Activity activity, Workplace workplace, final OrganizationalData organizationalData) {
        sharedPreferencesBean.setCustomerId(workplace.getCustomerId());
        sharedPreferencesBean.setOrganisationalData(organizationalData);
        sharedPreferencesBean.setObjectId(workplace.getId());
        sharedPreferencesBean.setLoggedInWithLocalData(true);
        final Gson gson = new Gson();
        String json = gson.toJson(workplace);
        final Intent intent = new Intent(activity, ActivityMain_.class);
        intent.putExtra(EXTRA_WORKPLACE, json);
        // SINGLE_TOP reuses an ActivityMain_ that is already on top instead of stacking a second
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, 10);
    }

    /**
     * The full record goes through the database and the Intent carries only its key.
     */
    public void gotoSelectControlPoint(final FragmentHome fragmentHome, final CheckingRecord checkingRecord) {
        // Both strings are read from the action bar of the fragment's hosting AppCompatActivity
        // before the screen changes.
        title = ((AppCompatActivity) fragmentHome.getActivity()).getSupportActionBar().getTitle().toString();
        subTitle = ((AppCompatActivity) fragmentHome.getActivity()).getSupportActionBar().getSubtitle().toString();
        try {
            final String json = new Gson().toJson(checkingRecord);

            final DbCheckingRecord dbCheckingRecord = new DbCheckingRecord();
            Integer dbRecordId = null;
            // Key choice: a non-null checkingRecordId wins, otherwise the instance id is used, so
            // ids null and 42 give key 42. The same value becomes the row id and the
            // CHECKINGRECORDID extra.
            if (checkingRecord.getCheckingRecordId() != null) {
                dbRecordId = checkingRecord.getCheckingRecordId();
            } else {
                dbRecordId = checkingRecord.getCheckingRecordInstanceId();
            }

            dbCheckingRecord.setCheckingRecordId(dbRecordId);
            dbCheckingRecord.setJson(json);
            // createOrUpdate inserts a new row or overwrites the row with the same id, so opening
            // the same record again replaces its stored JSON instead of adding a second row.
            dbCheckingRecords.createOrUpdate(dbCheckingRecord);

            final Intent intent = new Intent(fragmentHome.getContext(), ActivitySelectControlPoint_.class);
            intent.putExtra(ApplicationAudit.CHECKINGRECORDID, dbRecordId);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Started from the activity, not the fragment, so the result arrives in that
            // activity's onActivityResult with request code 10.
            fragmentHome.getActivity().startActivityForResult(intent, 10);

        } catch(SQLException e) {
            // On a database failure the screen is not opened; the exception is sent to Firebase
            // crash reporting and printed.
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }


    /**
     * A null deviation is replaced by an empty Deviation, so the DEVIATION extra always holds a
     * JSON object. Request code 20 is both put in the REQUESTCODE extra and used to start the
     * screen, which differs from the 10 that startDeviationActivity sends.
     */
    public void startDeviationActivityFromControlPoint(ActivitySelectControlPoint activity, final Deviation deviation, final ControlInstance controlInstance) {
        final Intent intent = new Intent(activity, ActivityDeviation_.class);

        Deviation deviationToOpen = deviation;
        if (deviationToOpen == null) {
            deviationToOpen = new Deviation();
        }
        Gson gson = new Gson();
        String deviationJson = gson.toJson(deviationToOpen);
        String controlInstanceJson = gson.toJson(controlInstance);
        intent.putExtra(ApplicationAudit.DEVIATION, deviationJson);
        intent.putExtra(ApplicationAudit.INSTANCE, controlInstanceJson);
        intent.putExtra("REQUESTCODE", 20);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, 20);

    }

    /**
     * Sends only the deviation id as a string and starts from the fragment, so the result returns
     * to the fragment with code 10; deviation.deviationId must be non-null because toString is
     * called on it.
     */
    public void startDeviationActivity(final FragmentHome fragmentHome, Deviation deviation) {
        final Intent intent = new Intent(fragmentHome.getContext(), ActivityDeviation_.class);
        intent.putExtra(ApplicationAudit.DEVIATIONID, deviation.deviationId.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("REQUESTCODE", 10);
        fragmentHome.startActivityForResult(intent, 10);
    }

    /**
     * NEW_TASK is required when starting from the application context rather than an Activity, and
     * CLEAR_TASK empties the current back stack, so back does not lead to the earlier screens.
     */
    public void gotoWorkplace(String id) {
        Intent intent = new Intent(this, ActivityWorkplace_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("ID", id);
        startActivity(intent);
    }
    /**
     * Same task-clearing start as gotoWorkplace, with no extras.
     */
    public void gotoAdminSearch() {
        Intent intent = new Intent(this, ActivityAdminSearch_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    /**
     * Opens login without an email extra.
     */
    public void goToLogin() {
        goToLogin(null);
    }
    public void goToLogin(final String email) {
        Intent intent = new Intent(this, ActivityLogin_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The email extra is added only when non-null, so the login screen finds the key absent
        // rather than holding null.
        if (email != null) {
            intent.putExtra(EXTRA_EMAIL, email);
        }
        startActivity(intent);
    }
}
