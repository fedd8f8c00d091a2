/*
 * Extends WorkplaceItemView by inflating card_workplace into itself once and then binding the
 * three inherited view fields by id. init_ registers this object with its own notifier.
 * onFinishInflate inflates the layout and fires that notifier, which calls onViewChanged. build
 * runs both steps in order, so bind can be called on its result straight away.
 */
package se.belsanor.garberia.audit.itemViews;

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
     * Ensures inflation and binding run only once, even when onFinishInflate is called more than
     * once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WorkplaceItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Constructs the view and immediately inflates and binds it; the result is returned as the
     * parent type.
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
            inflate(getContext(), R.layout.card_workplace, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this instance's notifier the static current one, so the registration
        // lands here, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a type mismatch appears as ClassCastException at the caller's cast.
        return ((T)findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the matching field null, and bind would then fail on it.
        vTitleText = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        vAddress = ((TextView) hasViews.internalFindViewById(R.id.address));
        arrow = ((ImageView) hasViews.internalFindViewById(R.id.arrow));
    }

}
