package se.garberia.audit.activities;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.google.gson.Gson;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.R;
import se.garberia.audit.adapters.AdapterMainViewPager;
import se.garberia.audit.fragments.FragmentBase;
import se.garberia.audit.fragments.FragmentDeviation;
import se.garberia.audit.fragments.FragmentHome;
import se.garberia.audit.listeners.OnTakePhotoListener;
import se.garberia.audit.model.Workplace;

/**
 * Main screen of the chosen workplace: home (0), new deviation (1) and menu (2) pages, switched
 * by the bottom navigation. The action bar shows the workplace's name and address.
 */
@EActivity(R.layout.activity_main)
public class ActivityMain extends AppCompatActivity implements OnTakePhotoListener {

    @ViewById(R.id.viewpager)
    ViewPager viewPager;
    @ViewById(R.id.bottom_navigation)
    public AHBottomNavigation bottomNavigation;

    /**
     * Must hold a Workplace as JSON; init reads the name and address from it before anything else.
     */
    @Extra(ApplicationAudit.EXTRA_WORKPLACE)
    String workplaceJson;

    AdapterMainViewPager adapter;
    /**
     * Where the camera writes the photo it takes; the camera's result does not carry it back.
     */
    Uri cameraUri;

    @AfterViews
    void init() {
        Workplace workplace = new Gson().fromJson(workplaceJson, Workplace.class);
        getSupportActionBar().setTitle(workplace.getName());
        // Joins the non-empty parts with ", ". For example, parts "A", null and "C" give "A, C",
        // and all empty give "". address2 is never shown.
        StringBuilder address = new StringBuilder();
        for (String part : new String[] { workplace.getAddress1(), workplace.getAddress3(), workplace.getAddress4() }) {
            if (part != null && !part.isEmpty()) {
                address.append(address.length() > 0 ? ", " : "").append(part);
            }
        }
        getSupportActionBar().setSubtitle(address.toString());

        adapter = new AdapterMainViewPager(getSupportFragmentManager());
        // A limit of 2 with three pages keeps every page alive, so each keeps its state across tab
        // switches.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);

        // The order of addItem sets tab positions 0, 1 and 2, which must match the pager's pages.
        bottomNavigation.addItem(new AHBottomNavigationItem(R.string.tab_home, android.R.drawable.ic_menu_agenda, R.color.colorPrimary));
        bottomNavigation.addItem(new AHBottomNavigationItem(R.string.tab_deviation, android.R.drawable.ic_dialog_alert, R.color.colorPrimary));
        bottomNavigation.addItem(new AHBottomNavigationItem(R.string.tab_menu, android.R.drawable.ic_menu_more, R.color.colorPrimary));
        bottomNavigation.setAccentColor(getResources().getColor(R.color.colorPrimary));
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.colorGreyBubble));
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Reselecting the current tab does nothing.
                if (!wasSelected) {
                    // The page leaving is told first, then the pager moves without animation, then
                    // the new page is told.
                    if (adapter.getCurrentFragment() != null) {
                        ((FragmentBase) adapter.getCurrentFragment()).willBeHidden();
                    }
                    viewPager.setCurrentItem(position, false);
                    ((FragmentBase) adapter.getItem(position)).willBeDisplayed();
                }
                // Returning true lets the bar mark the tapped tab as selected.
                return true;
            }
        });
    }

    /**
     * A deviation saved from the deviation page shows on the home page's lists.
     */
    public void onSavedDeviation() {
        ((FragmentHome) adapter.getItem(0)).refreshData();
    }

    @Override
    public void onUriReceived(Uri uri) {
        // Overwritten on each call, so only the latest camera target is used.
        cameraUri = uri;
    }

    /**
     * Request code 1 is a picture for the deviation page, from the gallery (the result's data) or
     * the camera; 10 is a checking record or deviation opened from the home page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picture is used only on success. Request 10 refreshes the home page for any result
        // code, a cancel included.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The gallery gives the URI in data; the camera gives none, so the stored cameraUri is
            // used.
            Uri uri = data != null && data.getData() != null ? data.getData() : cameraUri;
            ((FragmentDeviation) adapter.getItem(1)).onDeviationImageReceived(uri);
        } else if (requestCode == 10) {
            ((FragmentHome) adapter.getItem(0)).refreshData();
        }
    }
}
