/*
 * Subclass that fills in the parent's annotated fields. Construction loads the eight drawables,
 * and build inflates row_egenkontroll and triggers onViewChanged. onViewChanged looks up the
 * title, date, status, circle and progress views and routes status clicks to statusClicked. The
 * parent's circle logic and status icons depend on these fields, so a row must be created with
 * build and only then bound.
 */
package se.garberia.audit.itemViews;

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
     * Makes onFinishInflate idempotent: build calls it directly, and any second call skips
     * inflation.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public KontrollerItemview_(Context context) {
        super(context);
        init_();
    }

    /**
     * Factory to use in place of the constructor, which on its own never inflates the layout or
     * finds the views.
     */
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
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so registerOnViewChangedListener binds to it, then later
        // restores the previous notifier for other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Drawables are resolved once per row here, before inflation, and initView reuses them on
        // every bind.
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
        return((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        vTitleText = ((TextView) hasViews.internalFindViewById(R.id.kontroll_title));
        vDate = ((TextView) hasViews.internalFindViewById(R.id.kontroll_date));
        statusImage = ((AppCompatImageButton) hasViews.internalFindViewById(R.id.status));
        circle = ((AppCompatImageView) hasViews.internalFindViewById(R.id.circle));
        serverProgress = hasViews.internalFindViewById(R.id.server_progress);
        {
            // The null check means a layout without the status view simply gets no click handling.
            View view = hasViews.internalFindViewById(R.id.status);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        KontrollerItemview_.this.statusClicked();
                    }

                });
            }
        }
    }

}
