/*
 * Application subclass whose onCreate records the static instance, fills the sharedPreferencesBean
 * and dbCheckingRecords fields of ApplicationAudit, and then runs the parent onCreate. Activities
 * get this instance through getInstance, and setForTesting swaps in another instance.
 */
package se.garberia.audit;

import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import se.garberia.audit.helpers.DatabaseHelper;
import se.garberia.audit.model.DbCheckingRecord;
import se.garberia.audit.model.SharedPreferenceBean_;

public final class ApplicationAudit_
    extends ApplicationAudit
{

    private static ApplicationAudit INSTANCE_;
    private DatabaseHelper databaseHelper_;

    public static ApplicationAudit getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(ApplicationAudit application) {
        INSTANCE_ = application;
    }

    public void onCreate() {
        // The instance and fields are set before super.onCreate, so both are ready when the parent
        // code runs.
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        sharedPreferencesBean = SharedPreferenceBean_.getInstance_(this, null);
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            dbCheckingRecords = databaseHelper_.getDao(DbCheckingRecord.class);
        } catch (SQLException e) {
            // If the DAO cannot be created, the error is only logged and dbCheckingRecords stays
            // null.
            Log.e("ApplicationAudit_", "Could not create DAO dbCheckingRecords", e);
        }
    }

}
