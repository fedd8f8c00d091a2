/*
 * Generated subclass that carries out DeviationItemView's annotations. Its constructor loads the
 * eight status and circle drawables and registers the instance for view binding. onFinishInflate
 * inflates row_egenkontroll once, and onViewChanged then looks up the five views and routes clicks
 * on the status button to statusClicked. build returns an instance that is already inflated, so
 * bind can be called on it straight away.
 */
package se.belsanor.garberia.audit.itemViews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.garberia.audit.R;

public final class DeviationItemView_
        extends DeviationItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice when both build and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier whose only registered listener is this view, so notifyViewChanged
     * reaches just this view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public DeviationItemView_(Context context) {
        super(context);
        init_();
    }

    public static DeviationItemView build(Context context) {
        DeviationItemView_ instance = new DeviationItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_egenkontroll, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Drawables are loaded in the constructor, before any layout exists, so they are ready by
        // the time bind runs.
        drawableDownload = ContextCompat.getDrawable(getContext(), R.drawable.ic_download);
        drawableCheckedOut = ContextCompat.getDrawable(getContext(), R.drawable.ic_checked_out);
        drawableUpload = ContextCompat.getDrawable(getContext(), R.drawable.ic_upload_phone);
        drawableUnavailable = ContextCompat.getDrawable(getContext(), R.drawable.ic_unavailable);
        drawableGreyCircle = ContextCompat.getDrawable(getContext(), R.drawable.ic_grey_circle);
        drawableDelayedCircle = ContextCompat.getDrawable(getContext(), R.drawable.ic_delayed_circle);
        drawableWarningCircle = ContextCompat.getDrawable(getContext(), R.drawable.ic_warning_circle);
        drawableDoneToday = ContextCompat.getDrawable(getContext(), R.drawable.ic_done_today);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong target type fails with ClassCastException where the caller
        // assigns the result.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        vTitleText = (TextView) hasViews.internalFindViewById(R.id.kontroll_title);
        vDate = (TextView) hasViews.internalFindViewById(R.id.kontroll_date);
        statusImage = (AppCompatImageButton) hasViews.internalFindViewById(R.id.status);
        circle = (AppCompatImageView) hasViews.internalFindViewById(R.id.circle);
        serverProgress = hasViews.internalFindViewById(R.id.server_progress);
        // The status click handler is attached only when the layout contains the status view.
        if (statusImage != null) {
            statusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviationItemView_.this.statusClicked();
                }
            });
        }
    }

}
