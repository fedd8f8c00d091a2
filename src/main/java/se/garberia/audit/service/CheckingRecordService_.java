/*
 * Builds and wires the singleton CheckingRecordService. On its first call, getInstance_ creates
 * one instance from the application context and runs init_. init_ fills each injected field with
 * that bean's own instance and obtains the DbControl DAO from a DatabaseHelper given by
 * OpenHelperManager. During construction the view-change notifier is swapped out and then
 * restored.
 */
package se.garberia.audit.service;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import org.androidannotations.api.view.OnViewChangedNotifier;

import se.garberia.audit.ApplicationAudit_;
import se.garberia.audit.helpers.DatabaseHelper;
import se.garberia.audit.helpers.ImageHelper_;
import se.garberia.audit.model.DbControl;
import se.garberia.audit.model.RetrofitBean_;
import se.garberia.audit.model.SharedPreferenceBean_;

public final class CheckingRecordService_
    extends CheckingRecordService
{

    private Context context_;
    /**
     * Stays null, because getInstance_ uses the one-argument constructor; it is still passed to
     * SharedPreferenceBean_ and PhotoDataService_.
     */
    private Object rootFragment_;
    private DatabaseHelper databaseHelper_;

    private CheckingRecordService_(Context context) {
        context_ = context;
    }

    private CheckingRecordService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static CheckingRecordService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context rather than the caller's, so the shared instance does
            // not hold on to an activity.
            instance_ = new CheckingRecordService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static CheckingRecordService_ instance_;

    private void init_() {
        applicationAudit = ApplicationAudit_.getInstance();
        retrofitBean = RetrofitBean_.getInstance_(context_);
        sharedPreferencesBean = SharedPreferenceBean_.getInstance_(context_, rootFragment_);
        imageHelper = ImageHelper_.getInstance_(context_);
        loginService = LoginService_.getInstance_(context_);
        photoDataService = PhotoDataService_.getInstance_(context_, rootFragment_);
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            // If the DAO cannot be created, the error is only logged and dbKontrolls stays null.
            dbKontrolls = databaseHelper_.getDao(DbControl.class);
        } catch (SQLException e) {
            Log.e("CheckingRecordService_", "Could not create DAO dbKontrolls", e);
        }
    }

}
