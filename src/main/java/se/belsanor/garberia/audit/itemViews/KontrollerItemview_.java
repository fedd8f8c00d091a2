/*
 * Generated subclass that performs KontrollerItemview's annotations. At construction it fills the
 * eight drawable fields and registers itself for view binding. On its first onFinishInflate it
 * inflates row_egenkontroll, finds the five row views and sends status-button clicks to
 * statusClicked. Rows created in code should come from build, which runs onFinishInflate at once
 * so the views exist before bind calls initView.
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

public final class KontrollerItemview_
    extends KontrollerItemview
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the inflation in onFinishInflate so that a second call, first from build and then
     * from the framework, adds no second copy of the layout.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public KontrollerItemview_(Context context) {
        super(context);
        init_();
    }

    public static KontrollerItemview build(Context context) {
        KontrollerItemview_ instance = new KontrollerItemview_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_egenkontroll, this);
            // Triggers onViewChanged on this instance, which assigns the view fields; bind must
            // not run before this.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // super runs on every call, including when inflation was skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // The previous static notifier is saved and put back after registration, so this
        // instance's listener is kept only in its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned by id, and an id missing from the layout leaves its field null.
        vTitleText = (TextView) hasViews.internalFindViewById(R.id.kontroll_title);
        vDate = (TextView) hasViews.internalFindViewById(R.id.kontroll_date);
        statusImage = (AppCompatImageButton) hasViews.internalFindViewById(R.id.status);
        circle = (AppCompatImageView) hasViews.internalFindViewById(R.id.circle);
        serverProgress = hasViews.internalFindViewById(R.id.server_progress);
        if (statusImage != null) {
            statusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KontrollerItemview_.this.statusClicked();
                }
            });
        }
    }

}
