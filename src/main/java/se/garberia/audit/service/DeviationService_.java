/*
 * Builds a DeviationService with its collaborators filled in from a Context. Each getInstance_
 * call creates a new object, and init_ assigns every injected field: the application singleton,
 * beans built from the same Context, and the dbDeviations DAO from the DatabaseHelper obtained
 * through OpenHelperManager.
 */
package se.garberia.audit.service;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import se.garberia.audit.ApplicationAudit_;
import se.garberia.audit.helpers.DatabaseHelper;
import se.garberia.audit.helpers.ImageHelper_;
import se.garberia.audit.model.DbDeviation;
import se.garberia.audit.model.RetrofitBean_;
import se.garberia.audit.model.SharedPreferenceBean_;

public final class DeviationService_
    extends DeviationService {

    private DatabaseHelper databaseHelper_;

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
        // The root fragment reaches only SharedPreferenceBean_ and PhotoDataService_, and is null
        // for instances built from a Context alone.
        sharedPreferencesBean = SharedPreferenceBean_.getInstance_(context_, rootFragment_);
        loginService = LoginService_.getInstance_(context_);
        photoDataService = PhotoDataService_.getInstance_(context_, rootFragment_);
        imageHelper = ImageHelper_.getInstance_(context_);
        databaseHelper_ = ((DatabaseHelper) OpenHelperManager.getHelper(context_, DatabaseHelper.class));
        try {
            // If the DAO cannot be created, only a log entry is written, and on a first init_
            // dbDeviations stays null.
            this.dbDeviations = databaseHelper_.getDao(DbDeviation.class);
        } catch (SQLException e) {
            Log.e("DeviationService_", "Could not create DAO dbDeviations", e);
        }
    }

    /**
     * Swaps in a new Context and rebuilds every collaborator, keeping the root fragment given at
     * construction.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
