/*
 * Fills the injected fields of DeviationService for a given Context. init_ sets the application,
 * Retrofit, preference, login, photo data and image helpers, opens the ORMLite DatabaseHelper
 * through OpenHelperManager and fetches the DbDeviation DAO. Each getInstance_ call builds a new
 * object. The optional rootFragment is passed on only to the preference bean and the photo data
 * service, and stays null with the one-argument factory.
 */
package se.belsanor.garberia.audit.service;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import se.belsanor.garberia.audit.ApplicationAudit_;
import se.belsanor.garberia.audit.helpers.DatabaseHelper;
import se.belsanor.garberia.audit.helpers.ImageHelper_;
import se.belsanor.garberia.audit.model.DbDeviation;
import se.belsanor.garberia.audit.model.RetrofitBean_;
import se.belsanor.garberia.audit.model.SharedPreferenceBean_;

public final class DeviationService_
        extends DeviationService {

    private Context context_;
    private Object rootFragment_;


    private DeviationService_(Context context) {
        context_ = context;
        init_();
    }

    private DeviationService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static DeviationService_ getInstance_(Context context) {
        return new DeviationService_(context);
    }

    public static DeviationService_ getInstance_(Context context, Object rootFragment) {
        return new DeviationService_(context, rootFragment);
    }

    private void init_() {
        applicationAudit = ApplicationAudit_.getInstance();
        retrofitBean = RetrofitBean_.getInstance_(context_);
        sharedPreferencesBean = SharedPreferenceBean_.getInstance_(context_, rootFragment_);
        loginService = LoginService_.getInstance_(context_);
        photoDataService = PhotoDataService_.getInstance_(context_, rootFragment_);
        imageHelper = ImageHelper_.getInstance_(context_);
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            // If the DAO cannot be created, the error is only logged and dbDeviations keeps its
            // previous value, which is null on the first init.
            dbDeviations = databaseHelper_.getDao(DbDeviation.class);
        } catch (SQLException e) {
            Log.e("DeviationService_", "Could not create DAO dbDeviations", e);
        }
    }

    /**
     * Re-runs init_ with the new context, replacing every dependency and fetching the helper and
     * DAO again; rootFragment_ is kept.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private DatabaseHelper databaseHelper_;

}
