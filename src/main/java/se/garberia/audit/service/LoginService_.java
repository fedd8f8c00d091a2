/*
 * Supplies the one shared LoginService for the app. getInstance_ creates it on the first call with
 * the application context, then init_ fills in the application object, the Retrofit and
 * shared-preference beans and the organization DAO before returning it. Later calls return that
 * same object whatever context they pass.
 */
package se.garberia.audit.service;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import org.androidannotations.api.view.OnViewChangedNotifier;

import se.garberia.audit.ApplicationAudit_;
import se.garberia.audit.helpers.DatabaseHelper;
import se.garberia.audit.model.DbOrganisation;
import se.garberia.audit.model.RetrofitBean_;
import se.garberia.audit.model.SharedPreferenceBean_;

public final class LoginService_
    extends LoginService
{


    private LoginService_(Context context) {
        context_ = context;
    }

    private LoginService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static LoginService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holding the application context rather than the caller's keeps this long-lived
            // instance from being tied to an Activity's lifetime.
            instance_ = new LoginService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        applicationAudit = ApplicationAudit_.getInstance();
        retrofitBean = RetrofitBean_.getInstance_(context_);
        // getInstance_ uses only the one-argument constructor, which never sets rootFragment_, so
        // null is passed here.
        sharedPreferencesBean = SharedPreferenceBean_.getInstance_(context_, rootFragment_);
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            // If the DAO cannot be created, the error is only logged and dbOrganisationsDao stays
            // null.
            dbOrganisationsDao = databaseHelper_.getDao(DbOrganisation.class);
        } catch (SQLException e) {
            Log.e("LoginService_", "Could not create DAO dbOrganisationsDao", e);
        }
    }

    private static LoginService_ instance_;
    private DatabaseHelper databaseHelper_;
    private Context context_;
    private Object rootFragment_;

}
