/*
 * Generated subclass that wires up the application: it stores itself as the static instance,
 * injects the preferences bean and the checking record DAO, and only after that runs the base
 * onCreate.
 */
package se.belsanor.garberia.audit;

import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import se.belsanor.garberia.audit.helpers.DatabaseHelper;
import se.belsanor.garberia.audit.model.DbCheckingRecord;
import se.belsanor.garberia.audit.model.SharedPreferenceBean_;

public final class ApplicationAudit_ extends ApplicationAudit {
	private static ApplicationAudit INSTANCE_;

	private DatabaseHelper databaseHelper_;

	@Override
	public void onCreate() {
		// The instance is stored before injection, so getInstance already works while the beans
		// are being built.
		INSTANCE_ = this;
		init_();
		super.onCreate();
	}

	public static ApplicationAudit getInstance() {
		return INSTANCE_;
	}

	/**
	 * Replaces the instance that getInstance returns.
	 */
	public static void setForTesting(ApplicationAudit application) {
		INSTANCE_ = application;
	}

	private void init_() {
		sharedPreferencesBean = SharedPreferenceBean_.getInstance_(this, null);
		// The helper comes from OpenHelperManager, which hands out a shared database helper.
		databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		try {
			dbCheckingRecords = databaseHelper_.getDao(DbCheckingRecord.class);
		} catch (SQLException e) {
			// Only logged, so dbCheckingRecords stays null after a failure.
			Log.e("ApplicationAudit_", "Could not create DAO dbCheckingRecords", e);
		}
	}
}
