/*
 * Shows the menu screen and hides the action bar while the menu is visible. It handles two
 * buttons: changing workplace, which finishes the activity with RESULT_OK, and logging out.
 * Connectivity is sampled each time the fragment is displayed and kept in isOnline, which greys
 * out the workplace button, blocks the workplace change and decides whether logout first resets
 * checked-out items. Logout asks for confirmation only when this device still has checked-out
 * records; it then clears local data and credentials and returns to the login screen.
 */
package se.belsanor.garberia.audit.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

import se.garberia.audit.R;
import se.belsanor.garberia.audit.ApplicationAudit;
import se.belsanor.garberia.audit.helpers.ConnectivityHelper;
import se.belsanor.garberia.audit.model.CheckingRecord;
import se.belsanor.garberia.audit.service.CheckingRecordService;
import se.belsanor.garberia.audit.service.DeviationService;
import se.belsanor.garberia.audit.service.LoginService;

@EFragment(R.layout.fragment_menu)
public class FragmentMenu extends FragmentBase {

    @ViewById(R.id.fragment_container)
    LinearLayout fragmentContainer;

    @ViewById(R.id.changeworkplacebutton)
    TextView changeWorkplaceButton;

    @App
    public ApplicationAudit application;

    @Bean
    LoginService loginService;

    @Bean
    CheckingRecordService checkingRecordService;
    @Bean
    DeviationService deviationService;

    @ColorRes(R.color.colorPrimary)
    int colorPrimary;

    /**
     * Starts as true, so until willBeDisplayed first samples connectivity the fragment behaves as
     * if it were online.
     */
    boolean isOnline=true;

    public FragmentMenu()
    {

    }

    public static FragmentMenu newInstance(int index) {
        // Creates the FragmentMenu_ subclass rather than this class, so views, beans and click
        // handlers get bound.
        FragmentMenu f = new FragmentMenu_();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public void willBeDisplayed() {
        // The fade-in and the hiding of the action bar need the bound container, so both are
        // skipped until the view exists.
        if(fragmentContainer!=null)
        {
            Animation animFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            fragmentContainer.startAnimation(animFadeIn);
            ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        }
        // Sampled on every display, even before the views exist. changeWorkplace and doLogout
        // therefore act on the state from the most recent display.
        isOnline = ConnectivityHelper.isOnline(application);
        // Before the views are bound there is no button to colour yet.
        if(changeWorkplaceButton == null)
        {
            return;
        }
        else if(!isOnline)
        {
            changeWorkplaceButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGreyBubble));
        }
        else
        {
            changeWorkplaceButton.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void willBeHidden() {
        // A detached fragment has no activity to restore the action bar on, so nothing happens in
        // that case.
        if(getActivity()!=null)
        {
            ((AppCompatActivity)getActivity()).getSupportActionBar().show();
            if(fragmentContainer!=null)
            {
                Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                fragmentContainer.startAnimation(animFadeOut);
            }
        }

    }

    @Click(R.id.changeworkplacebutton)
    void changeWorkplace()
    {
        // When the last sample said offline, the click does nothing; the button has already been
        // greyed to show this.
        if(isOnline)
        {
            Intent returnIntent = new Intent("result");
            getActivity().setResult(Activity.RESULT_OK,returnIntent);
            getActivity().finish();
        }
    }
    @Click(R.id.logoutbutton)
    void logout()
    {
        List<CheckingRecord> checkingRecords = checkingRecordService.getAllCheckedOutByDevice();
        // Even one record still checked out by this device, for example a size of 1, opens the
        // warning dialog. With none, logout starts at once.
        if(checkingRecords.size() > 0)
            showLogoutDialog();
        else doLogout();
    }

    @UiThread
    public void showLogoutDialog()
    {
        // Yes runs doLogout, while No only closes the dialog and leaves all data in place.
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.logout_warning_title))
                .setMessage(getResources().getString(R.string.logout_warning))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        doLogout();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();

        // The dialog's buttons exist only once it is shown, so their colour is set in the show
        // listener.
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colorPrimary);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorPrimary);
            }
        });
        dialog.show();
    }

    @Background
    public void doLogout()
    {
        // Checked-out records and deviations are reset through the services only when online.
        // Offline, the local data below is cleared anyway.
        if(isOnline)
        {
            checkingRecordService.resetCheckedOutCheckingRecords();
            deviationService.resetCheckedOutDeviations();
        }

        // Local records, organisations and deviations are removed along with the password, the
        // token and its validity, and the flag for logging in with local data is set to false.
        checkingRecordService.clearLocalCheckingRecords();
        application.sharedPreferencesBean.setLoggedInWithLocalData(false);
        loginService.clearLocalOrganizations();
        deviationService.clearLocalDeviation();
        application.sharedPreferencesBean.removePassword();
        application.sharedPreferencesBean.removeToken().removeTokenValidity();

        // In FragmentMenu_ this method runs on a background thread, so navigation is posted to the
        // UI thread. It is skipped if the fragment has lost its activity in the meantime.
        if(getActivity()!=null)
            getActivity().runOnUiThread(new Runnable() {
                public void run()
                {
                    application.goToLogin();
                }
            });
    }

}
