/*
 * Reads the workplace JSON from the intent before the base onCreate. Once the layout is set, it
 * binds the view pager and bottom navigation and calls the base's init, which fills both.
 */
package se.garberia.audit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.R;

/**
 * Android Annotations subclass that wires the workplace extra and the views for ActivityMain. The
 * manifest and intents must target this class, not the base.
 */
public final class ActivityMain_
    extends ActivityMain
    implements HasViews, OnViewChangedListener
{

    public final static String WORKPLACE_JSON_EXTRA = ApplicationAudit.EXTRA_WORKPLACE;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_ register with this activity's notifier; setContentView, called
        // after the previous notifier is restored, then fires onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
     * Both views are bound first, because init sets the pager's adapter and adds the navigation
     * items.
     */
    public void onViewChanged(HasViews hasViews) {
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        bottomNavigation = ((AHBottomNavigation) hasViews.internalFindViewById(R.id.bottom_navigation));
        init();
    }

    /**
     * workplaceJson changes only when its key is present. init parses it with Gson, so the intent
     * must carry it.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(WORKPLACE_JSON_EXTRA)) {
                workplaceJson = extras_.getString(WORKPLACE_JSON_EXTRA);
            }
        }
    }

    /**
     * Rereads the extra for a replaced intent. init does not run again, so the title and pages
     * keep the old workplace.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

}
