/*
 * Subclass that supplies what the annotated parent only declares. Construction loads the eight
 * icon drawables, and build calls onFinishInflate, which inflates row_egenkontroll. The
 * AndroidAnnotations notifier then calls onViewChanged, which looks up the five row views and
 * wires the status button to statusClicked. View fields stay null until build has run, so bind,
 * whose initView touches those views, must come after build.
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

public final class DeviationItemView_
    extends DeviationItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first inflation, so a later onFinishInflate from the framework does not add the
     * layout a second time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DeviationItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns a fully inflated row. The constructor on its own leaves every view field null.
     */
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
        // Makes this view's notifier the current one so the registration below targets it, then
        // restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The icons are loaded once here, before inflation, and every later initView of this row
        // reuses them.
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
        // The cast to T is unchecked, so a view of the wrong type only fails, with
        // ClassCastException, at the assignment in onViewChanged.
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
            // The click listener is attached only if the status view exists in the inflated
            // layout. It forwards to statusClicked, which applies the online and status checks.
            View view = hasViews.internalFindViewById(R.id.status);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DeviationItemView_.this.statusClicked();
                    }

                });
            }
        }
    }

}
