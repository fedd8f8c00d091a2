/*
 * Menu screen with two actions: change workplace and log out. Change workplace finishes the host
 * activity with RESULT_OK, but only while online. Log out first asks for confirmation if this
 * device still has checked-out checking records. doLogout resets checked-out records and
 * deviations when online, then always clears local data and stored credentials and opens login.
 * willBeDisplayed and willBeHidden fade the container and toggle the action bar, and
 * willBeDisplayed also refreshes isOnline and the button colour.
 */
package se.garberia.audit.fragments;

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

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.R;
import se.garberia.audit.helpers.ConnectivityHelper;
import se.garberia.audit.service.CheckingRecordService;
import se.garberia.audit.service.DeviationService;
import se.garberia.audit.service.LoginService;

@EFragment(R.layout.fragment_menu)
public class FragmentMenu extends FragmentBase {
    @App
    public ApplicationAudit application;

    @ViewById(R.id.fragment_container)
    LinearLayout fragmentContainer;

    @ViewById(R.id.changeworkplacebutton)
    TextView changeWorkplaceButton;

    @Bean
    LoginService loginService;

    @Bean
    CheckingRecordService checkingRecordService;

    @Bean
    DeviationService deviationService;

    @ColorRes(R.color.colorPrimary)
    int colorPrimary;

    /**
     * Starts true and is refreshed on each willBeDisplayed. Both changeWorkplace and doLogout act
     * on this last sampled value, not on a live connectivity check.
     */
    boolean isOnline = true;

    @Click(R.id.changeworkplacebutton)
    void changeWorkplace() {
        // When offline the click does nothing; willBeDisplayed greys the button to match.
        if (isOnline) {
            // The intent only carries the action "result" and no extras. The caller learns of the
            // request through RESULT_OK alone.
            Intent intent = new Intent("result");

            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Click(R.id.logoutbutton)
    void logout() {

        // Any record still checked out by this device triggers the warning. With 2 the dialog
        // appears, and with 0 logout starts at once.
        int count = checkingRecordService.getAllCheckedOutByDevice().size();
        if (count > 0) {
            showLogoutDialog();
        } else {
            doLogout();
        }
    }

    @UiThread
    public void showLogoutDialog() {
        // Yes runs doLogout and No only dismisses the dialog. Either way the dialog closes.
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.logout_warning_title))
                .setMessage(getResources().getString(R.string.logout_warning))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doLogout();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //cancel
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();

        // Button colours are applied in onShow because AlertDialog creates its buttons only when
        // it is shown; before that getButton would return null.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(colorPrimary);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(colorPrimary);
            }
        });

        dialog.show();
    }

    @Background
    public void doLogout() {
        if (isOnline) {
            //Reset all records when we log out
            checkingRecordService.resetCheckedOutCheckingRecords();
            deviationService.resetCheckedOutDeviations();
        }
        //rensa databas
        checkingRecordService.clearLocalCheckingRecords();
        application.sharedPreferencesBean.setLoggedInWithLocalData(false);
        loginService.clearLocalOrganizations();
        deviationService.clearLocalDeviation();
        application.sharedPreferencesBean.removePassword();
        application.sharedPreferencesBean.removeToken()
                .removeTokenValidity();

        // By the time this background work ends the fragment may be detached. In that case login
        // is not opened, but the local data has already been cleared.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    application.goToLogin();
                }
            });
        }
    }

    /**
     * Creates the FragmentMenu_ subclass so that injection and view binding apply, and stores
     * index under "index" in the arguments.
     */
    public static FragmentMenu newInstance(int index) {
        FragmentMenu fragmentMenu = new FragmentMenu_();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragmentMenu.setArguments(bundle);

        return fragmentMenu;
    }

    @Override
    public void willBeDisplayed() {
        // Skipped before the views are bound. The action bar is then left as it is.
        if (fragmentContainer != null) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            fragmentContainer.startAnimation(fadeInAnimation);
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }
        // Before the views are bound there is no button to colour yet.
        isOnline = ConnectivityHelper.isOnline(application);
        // Connectivity is sampled on every display, even without views. A live button turns grey
        // when offline and white when online.
        if (changeWorkplaceButton == null) {
            return;
        } else if (!isOnline) {
            changeWorkplaceButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGreyBubble));
        } else {
            changeWorkplaceButton.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void willBeHidden() {
        // The action bar comes back only while attached, and the fade-out runs only when the
        // container is bound.
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            if (fragmentContainer != null) {
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                fragmentContainer.startAnimation(fadeOutAnimation);
            }
        }
    }
}
