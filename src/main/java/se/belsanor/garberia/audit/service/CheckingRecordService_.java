/*
 * Builds and wires the singleton CheckingRecordService. The first call to getInstance_ creates the
 * instance from the application context, fills in its collaborator beans and opens its DbControl
 * DAO, and every later call returns that same instance. The global OnViewChangedNotifier is set to
 * null while the instance is built and is restored afterwards.
 */
package se.belsanor.garberia.audit.service;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import org.androidannotations.api.view.OnViewChangedNotifier;

import se.belsanor.garberia.audit.ApplicationAudit_;
import se.belsanor.garberia.audit.helpers.DatabaseHelper;
import se.belsanor.garberia.audit.helpers.ImageHelper_;
import se.belsanor.garberia.audit.model.DbControl;
import se.belsanor.garberia.audit.model.RetrofitBean_;
import se.belsanor.garberia.audit.model.SharedPreferenceBean_;

public final class CheckingRecordService_
    extends CheckingRecordService
{

    private Context context_;

    private CheckingRecordService_(Context context) {
        context_ = context;
    }

    /**
     * getInstance_ uses only the single-argument constructor, so rootFragment_ stays null, and the
     * beans below that accept a root fragment receive null.
     */
    private CheckingRecordService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static CheckingRecordService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier onViewChangedNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored so that the long-lived singleton does not keep an
            // Activity alive.
            instance_ = new CheckingRecordService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        }
        return instance_;
    }

    private void init_() {
        applicationAudit = ApplicationAudit_.getInstance();
        retrofitBean = RetrofitBean_.getInstance_(context_);
        sharedPreferencesBean = SharedPreferenceBean_.getInstance_(context_, rootFragment_);
        imageHelper = ImageHelper_.getInstance_(context_);
        loginService = LoginService_.getInstance_(context_);
        photoDataService = PhotoDataService_.getInstance_(context_, rootFragment_);
        // OpenHelperManager hands out one shared DatabaseHelper per process and counts its users.
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            // If creating the DAO fails, the error is only logged and dbKontrolls stays null, so
            // database calls in the service will fail later.
            dbKontrolls = databaseHelper_.getDao(DbControl.class);
        } catch (SQLException e) {
            Log.e("CheckingRecordService_", "Could not create DAO dbKontrolls", e);
        }
    }

    private DatabaseHelper databaseHelper_;
    private Object rootFragment_;
    private static CheckingRecordService_ instance_;

}
