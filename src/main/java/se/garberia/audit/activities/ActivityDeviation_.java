/*
 * Gives ActivityDeviation its three extras from the intent before the base onCreate, then calls
 * the base's init once the layout is set, which builds the deviation form from those extras. No
 * views are bound here; the form lives in the fragment that init puts into the container.
 */
package se.garberia.audit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.R;

/**
 * Android Annotations subclass that wires the deviation extras and calls init once the layout is
 * set. The manifest and intents must target this class, not the base.
 */
public final class ActivityDeviation_
    extends ActivityDeviation
    implements HasViews, OnViewChangedListener
{

    /**
     * These are the same ApplicationAudit keys the base names. DEVIATION is also the key that
     * finish uses for the returned JSON.
     */
    public final static String DEVIATION_ID_EXTRA = ApplicationAudit.DEVIATIONID;
    public final static String DEVIATION_JSON_EXTRA = ApplicationAudit.DEVIATION;
    public final static String INSTANCE_JSON_EXTRA = ApplicationAudit.INSTANCE;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier only while init_ registers and super.onCreate runs.
        // The setContentView call afterwards fires onViewChanged and so init.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_deviation);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Every overload notifies, so init runs after each layout set and would build and commit a new
     * form each time.
     */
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

    public void onViewChanged(HasViews hasViews) {
        init();
    }

    /**
     * Each field is set only when its key is present; absent ones stay null and reach the form
     * builder as null.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DEVIATION_ID_EXTRA)) {
                deviationId = extras_.getString(DEVIATION_ID_EXTRA);
            }
            if (extras_.containsKey(DEVIATION_JSON_EXTRA)) {
                deviationJson = extras_.getString(DEVIATION_JSON_EXTRA);
            }
            if (extras_.containsKey(INSTANCE_JSON_EXTRA)) {
                instanceJson = extras_.getString(INSTANCE_JSON_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

}
