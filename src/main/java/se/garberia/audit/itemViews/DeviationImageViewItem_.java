/*
 * Subclass that assigns what the parent only declares. The constructor loads colorPrimary, and
 * build then inflates card_deviation_image into the card. The AndroidAnnotations notifier then
 * calls onViewChanged, which looks up thumbnailImage.
 */
package se.garberia.audit.itemViews;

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
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice, because build calls onFinishInflate itself and the framework
     * may call it again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DeviationImageViewItem_(Context context) {
        super(context);
        init_();
    }

    /**
     * Use this factory instead of the constructor: the constructor alone never inflates the
     * layout, which leaves thumbnailImage null.
     */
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
        // This view's own notifier is swapped in so the registration targets it, and the previous
        // notifier is restored afterwards, leaving the shared static notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        colorPrimary = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        thumbnailImage = ((ImageView) hasViews.internalFindViewById(R.id.thumbnail_image));
    }

}
