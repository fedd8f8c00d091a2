/*
 * Runs ActivityLogin with the application, login service and preferences bean set and the e-mail
 * extra read before the base onCreate. Once the layout is set, it binds the two inputs, the error
 * text and the login button, then calls the base's init. The click goes to loginClicked, whose
 * login call lands on the background executor. Its outcome comes back through loggedIn or
 * showError, both posted to the main thread.
 */
package se.garberia.audit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.ApplicationAudit_;
import se.garberia.audit.R;
import se.garberia.audit.model.SharedPreferenceBean_;
import se.garberia.audit.service.LoginService_;

/**
 * Android Annotations subclass that wires injection, the e-mail extra, views, the login click and
 * thread hops for ActivityLogin. The manifest and intents must target this class, not the base.
 */
public final class ActivityLogin_
    extends ActivityLogin
    implements HasViews, OnViewChangedListener
{

    public final static String EMAIL_EXTRA = ApplicationAudit.EXTRA_EMAIL;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap lasts only through init_ and super.onCreate; setting the layout
        // afterwards fires onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_login);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Runs before super.onCreate. The application comes from ApplicationAudit_'s static instance
     * and the beans from their getInstance_ methods.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = ApplicationAudit_.getInstance();
        loginService = LoginService_.getInstance_(this);
        sharedPreferencesBean = SharedPreferenceBean_.getInstance_(this, null);
        injectExtras_();
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Views are bound before init, which writes the e-mail into usernameInput. The click listener
     * is set only when the layout has a login button.
     */
    public void onViewChanged(HasViews hasViews) {
        usernameInput = ((EditText) hasViews.internalFindViewById(R.id.username));
        passwordInput = ((EditText) hasViews.internalFindViewById(R.id.password));
        loginError = ((TextView) hasViews.internalFindViewById(R.id.login_error));
        View view_login_button = hasViews.internalFindViewById(R.id.login_button);
        if (view_login_button!= null) {
            view_login_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.loginClicked();
                }

            });
        }
        init();
    }

    /**
     * The e-mail is set only when its key is present; otherwise it stays null and init leaves the
     * field alone.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(EMAIL_EXTRA)) {
                email = extras_.getString(EMAIL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Both result paths post to the main thread, because login calls them from the background
     * thread and they touch views or start screens.
     */
    @Override
    void loggedIn() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLogin_.super.loggedIn();
            }

        }, 0L);
    }

    @Override
    void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLogin_.super.showError(message);
            }

        }, 0L);
    }

    /**
     * Anything login throws besides the two exceptions it catches goes to the default uncaught
     * exception handler.
     */
    @Override
    void login(final String username, final String password) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityLogin_.super.login(username, password);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
