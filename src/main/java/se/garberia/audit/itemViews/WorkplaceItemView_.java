/*
 * Extends the workplace card so a single inflation of card_workplace fills its title, address and
 * arrow fields. The constructor registers this instance on its own notifier, and build() then runs
 * onFinishInflate, which inflates the layout and triggers onViewChanged to bind the three views.
 * The fields stay null until then.
 */
package se.garberia.audit.itemViews;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.garberia.audit.R;

public final class WorkplaceItemView_
    extends WorkplaceItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents the layout from being inflated twice when both build() and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Registers the listener only; child views are bound later in onFinishInflate.
     */
    public WorkplaceItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns an instance that is already inflated, so bind can be called on it at once.
     */
    public static WorkplaceItemView build(Context context) {
        WorkplaceItemView_ instance = new WorkplaceItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Attaches the card's children directly to this view, then notifies so the fields get
            // bound.
            inflate(getContext(), R.layout.card_workplace, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the static register call targets it, then restores the
        // previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; an absent id yields null.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field may be null if the layout lacks that id, which would make bind fail.
        vTitleText = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        vAddress = ((TextView) hasViews.internalFindViewById(R.id.address));
        arrow = ((ImageView) hasViews.internalFindViewById(R.id.arrow));
    }

}
