/*
 * Reads the credentials on the main thread and checks them on a background thread through the
 * login service. It then hops back to the main thread either to open the next screen or to show
 * the error.
 */
package se.garberia.audit.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.R;
import se.garberia.audit.exception.FailedToGetTokenException;
import se.garberia.audit.exception.OfflineException;
import se.garberia.audit.model.SharedPreferenceBean;
import se.garberia.audit.service.LoginService;

/**
 * First screen: the user's e-mail and password give a token. An admin goes on to the customer
 * search, anyone else to the workplace list; a failed login shows its error and stays here.
 */
@EActivity(R.layout.activity_login)
public class ActivityLogin extends AppCompatActivity {

    @ViewById(R.id.username)
    EditText usernameInput;
    @ViewById(R.id.password)
    EditText passwordInput;
    @ViewById(R.id.login_error)
    TextView loginError;

    @App
    public ApplicationAudit application;
    @Bean
    public LoginService loginService;
    @Bean
    public SharedPreferenceBean sharedPreferencesBean;

    /**
     * Prefills the e-mail field when present; the password is never prefilled.
     */
    @Extra(ApplicationAudit.EXTRA_EMAIL)
    String email;

    @AfterViews
    void init() {
        if (email != null) {
            usernameInput.setText(email);
        }
    }

    /**
     * Hides any earlier error first, so a retry does not show a stale message while it runs. The
     * username is trimmed, but the password is passed as typed, spaces included.
     */
    @Click(R.id.login_button)
    void loginClicked() {
        loginError.setVisibility(View.GONE);
        login(usernameInput.getText().toString().trim(), passwordInput.getText().toString());
    }

    /**
     * Runs off the main thread, since the login service may reach the network. A false result and
     * a FailedToGetTokenException give the same message; only OfflineException gets its own.
     */
    @Background
    void login(String username, String password) {
        try {
            if (loginService.login(username, password)) {
                loggedIn();
            } else {
                showError(getString(R.string.login_failed));
            }
        } catch (OfflineException e) {
            showError(getString(R.string.login_offline));
        } catch (FailedToGetTokenException e) {
            showError(getString(R.string.login_failed));
        }
    }

    /**
     * The admin flag is read from shared preferences after the login, and it picks which screen
     * opens next.
     */
    @UiThread
    void loggedIn() {
        if (sharedPreferencesBean.getIsAdmin()) {
            application.gotoAdminSearch();
        } else {
            application.gotoWorkplace(null);
        }
    }

    @UiThread
    void showError(String message) {
        loginError.setText(message);
        loginError.setVisibility(View.VISIBLE);
    }
}
