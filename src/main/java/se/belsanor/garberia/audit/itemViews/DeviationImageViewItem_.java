/*
 * Generated subclass that performs the injection declared on DeviationImageViewItem: the
 * constructor loads colorPrimary and registers the instance for view binding, and onFinishInflate
 * inflates card_deviation_image once and then assigns thumbnailImage. build creates and inflates
 * an instance in one step, which is needed when the view is made in code because nothing else
 * calls onFinishInflate then.
 */
package se.belsanor.garberia.audit.itemViews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.garberia.audit.R;

public final class DeviationImageViewItem_
        extends DeviationImageViewItem
        implements HasViews, OnViewChangedListener {

    /**
     * Set before the first inflation so that a later framework call of onFinishInflate does not
     * inflate the layout a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public DeviationImageViewItem_(Context context) {
        super(context);
        init_();
    }

    public static DeviationImageViewItem build(Context context) {
        DeviationImageViewItem_ instance = new DeviationImageViewItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.card_deviation_image, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped in only for the registration and restored afterwards, so
        // views built after this one are not registered here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        colorPrimary = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        thumbnailImage = (ImageView) hasViews.internalFindViewById(R.id.thumbnail_image);
    }

}
