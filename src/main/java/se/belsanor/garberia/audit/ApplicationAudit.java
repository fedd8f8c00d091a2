/*
 * Application object that handles app-wide navigation: each go/start method turns model objects
 * into JSON with Gson, puts them or their ids into intent extras and starts the next screen.
 * goToMain also saves the chosen workplace's customer, object id and organisational data in the
 * preferences bean before leaving. gotoSelectControlPoint writes the checking record's JSON into
 * the local database under its id and passes only that id along. The generated subclass fills in
 * the DAO and preferences bean before this onCreate runs, and onCreate then sets the static
 * context. Screens started for a result use request code 10, except the deviation screen opened
 * from a control point, which uses 20.
 */
package se.belsanor.garberia.audit;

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

import se.belsanor.garberia.audit.activities.ActivityAdminSearch_;
import se.belsanor.garberia.audit.activities.ActivityDeviation_;
import se.belsanor.garberia.audit.activities.ActivityLogin_;
import se.belsanor.garberia.audit.activities.ActivityMain_;
import se.belsanor.garberia.audit.activities.ActivitySelectControlPoint;
import se.belsanor.garberia.audit.activities.ActivitySelectControlPoint_;
import se.belsanor.garberia.audit.activities.ActivityWorkplace_;
import se.belsanor.garberia.audit.fragments.FragmentHome;
import se.belsanor.garberia.audit.helpers.DatabaseHelper;
import se.belsanor.garberia.audit.model.CheckingRecord;
import se.belsanor.garberia.audit.model.ControlInstance;
import se.belsanor.garberia.audit.model.DbCheckingRecord;
import se.belsanor.garberia.audit.model.Deviation;
import se.belsanor.garberia.audit.model.OrganizationalData;
import se.belsanor.garberia.audit.model.SharedPreferenceBean;
import se.belsanor.garberia.audit.model.Workplace;

@EApplication
public class ApplicationAudit extends Application {
	/**
	 * Set once in onCreate and null until the application has been created.
	 */
	public static Context GLOBAL_APP_CONTEXT;

	private final static String TAG = "se.belsanor.garberia.audit.ApplicationAudit";

	/**
	 * Assigned by the generated subclass before onCreate; it stays null if creating the DAO fails
	 * there, because that failure is only logged.
	 */
	@OrmLiteDao(helper = DatabaseHelper.class)
	Dao<DbCheckingRecord, Integer> dbCheckingRecords;

	@Bean
	public SharedPreferenceBean sharedPreferencesBean;

	/**
	 * Filled by gotoSelectControlPoint from the home screen's action bar, overwriting any earlier
	 * values.
	 */
	public String title;
	public String subTitle;

	/**
	 * Intent extra keys used by the navigation methods below.
	 */
	public static final String EXTRA_EMAIL = "EMAIL";
	public static final String EXTRA_WORKPLACE = "WORKPLACE";
	public static final String CHECKINGRECORDID = "CHECKINGRECORDID";
	public static final String DEVIATIONID = "DEVIATIONID";
	public static final String DEVIATION = "DEVIATION";
	public static final String INSTANCE = "INSTANCE";

	public void onCreate() {
		super.onCreate();

		GLOBAL_APP_CONTEXT = this;
	}

	/**
	 * The workplace is saved in preferences and also sent in full as JSON, with request code 10;
	 * SINGLE_TOP reuses the main screen if it is already on top instead of stacking a second one.
	 */
	public void goToMain(Activity activity, Workplace workplace, OrganizationalData organizationalData) {
		sharedPreferencesBean.setCustomerId(workplace.getCustomerId());
		sharedPreferencesBean.setOrganisationalData(organizationalData);
		sharedPreferencesBean.setObjectId(workplace.getId());
		sharedPreferencesBean.setLoggedInWithLocalData(true);

		Gson gson = new Gson();
		String workplaceJson = gson.toJson(workplace);

		Intent intent = new Intent(activity, ActivityMain_.class);
		intent.putExtra(EXTRA_WORKPLACE, workplaceJson);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivityForResult(intent, 10);
	}

	public void gotoSelectControlPoint(FragmentHome fragmentHome, CheckingRecord checkingRecord) {
		// toString is called on both the title and the subtitle, so the action bar must have both
		// set before this is called.
		title = ((AppCompatActivity) fragmentHome.getActivity()).getSupportActionBar().getTitle().toString();
		subTitle = ((AppCompatActivity) fragmentHome.getActivity()).getSupportActionBar().getSubtitle().toString();

		try {
			Gson gson = new Gson();
			String checkingRecordJson = gson.toJson(checkingRecord);
			DbCheckingRecord dbCheckingRecord = new DbCheckingRecord();
			Integer id;
			// The record id wins when present; otherwise the instance id is used. For example, a
			// record id of null and an instance id of 42 gives a stored row and an intent extra
			// both keyed by 42.
			if (checkingRecord.getCheckingRecordId() != null)
				id = checkingRecord.getCheckingRecordId();
			else
				id = checkingRecord.getCheckingRecordInstanceId();

			dbCheckingRecord.setCheckingRecordId(id);
			dbCheckingRecord.setJson(checkingRecordJson);
			// createOrUpdate replaces any row with the same id, so opening the same record again
			// overwrites its JSON instead of adding a second row.
			dbCheckingRecords.createOrUpdate(dbCheckingRecord);

			Intent intent = new Intent(fragmentHome.getContext(), ActivitySelectControlPoint_.class);
			intent.putExtra(CHECKINGRECORDID, id);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The screen is started from the fragment's activity, so the result for code 10 goes
			// to that activity rather than to the fragment.
			fragmentHome.getActivity().startActivityForResult(intent, 10);
		} catch (SQLException e) {
			// If the database write fails, the error is reported and no screen is opened.
			FirebaseCrash.report(e);
			e.printStackTrace();
		}
	}

	/**
	 * Sends the deviation and the control instance as JSON with request code 20, and also puts
	 * that code in the REQUESTCODE extra.
	 */
	public void startDeviationActivityFromControlPoint(ActivitySelectControlPoint activity, Deviation deviation,
													   ControlInstance instance) {
		Intent intent;

		intent = new Intent(activity, ActivityDeviation_.class);
		// A null deviation becomes an empty one, so the extra always holds a JSON object.
		if (deviation == null) {
			deviation = new Deviation();
		}

		Gson gson = new Gson();
		String deviationJson = gson.toJson(deviation);
		String instanceJson = gson.toJson(instance);

		intent.putExtra(DEVIATION, deviationJson);
		intent.putExtra(INSTANCE, instanceJson);
		intent.putExtra("REQUESTCODE", 20);

		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivityForResult(intent, 20);
	}

	/**
	 * Sends only the deviation id as a string, so deviationId must be non-null; it is started from
	 * the fragment, so the result for code 10 goes to the fragment.
	 */
	public void startDeviationActivity(FragmentHome fragmentHome, Deviation deviation) {
		Intent intent = new Intent(fragmentHome.getContext(), ActivityDeviation_.class);
		intent.putExtra(DEVIATIONID, deviation.deviationId.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("REQUESTCODE", 10);
		fragmentHome.startActivityForResult(intent, 10);
	}

	/**
	 * NEW_TASK is needed because the start comes from the application context, not an activity;
	 * CLEAR_TASK removes the existing back stack, so the workplace screen ends up alone in its
	 * task.
	 */
	public void gotoWorkplace(String id) {
		Intent intent = new Intent(this, ActivityWorkplace_.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("ID", id);
		startActivity(intent);
	}

	public void gotoAdminSearch() {
		Intent intent = new Intent(this, ActivityAdminSearch_.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Opens login with no email filled in.
	 */
	public void goToLogin() {
		goToLogin(null);
	}

	public void goToLogin(String email) {
		Intent intent = new Intent(this, ActivityLogin_.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The email extra is only added when an email is given.
		if (email != null) {
			intent.putExtra(EXTRA_EMAIL, email);
		}
		startActivity(intent);
	}
}
