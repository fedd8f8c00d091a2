/*
 * Renders one deviation as a row in row_egenkontroll: a title with an optional location, the
 * discovered date, and a status button. The button's icon follows the deviation status and is
 * tinted grey when offline. bind stores the deviation, the listener and the online flag, then
 * initView redraws everything, so a reused row is reset on each bind. An allowed tap on the status
 * button swaps the button for a progress indicator and passes the deviation to the listener, and
 * the next bind restores the button.
 */
package se.garberia.audit.itemViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;

import se.garberia.audit.R;
import se.garberia.audit.enums.DeviationStatus;
import se.garberia.audit.helpers.DateHelper;
import se.garberia.audit.listeners.OnDeviationClickListener;
import se.garberia.audit.model.Deviation;

@EViewGroup(R.layout.row_egenkontroll)
public class DeviationItemView  extends CardView {
    @ViewById(R.id.kontroll_title)
    TextView vTitleText;

    @ViewById(R.id.kontroll_date)
    TextView vDate;

    @ViewById(R.id.status)
    AppCompatImageButton statusImage;

    @ViewById(R.id.circle)
    AppCompatImageView circle;

    @ViewById(R.id.server_progress)
    View serverProgress;

    @DrawableRes(R.drawable.ic_download)
    Drawable drawableDownload;

    @DrawableRes(R.drawable.ic_checked_out)
    Drawable drawableCheckedOut;

    @DrawableRes(R.drawable.ic_upload_phone)
    Drawable drawableUpload;

    @DrawableRes(R.drawable.ic_unavailable)
    Drawable drawableUnavailable;

    @DrawableRes(R.drawable.ic_grey_circle)
    Drawable drawableGreyCircle;

    @DrawableRes(R.drawable.ic_delayed_circle)
    Drawable drawableDelayedCircle;

    @DrawableRes(R.drawable.ic_warning_circle)
    Drawable drawableWarningCircle;

    @DrawableRes(R.drawable.ic_done_today)
    Drawable drawableDoneToday;

    private Deviation deviation;
    private OnDeviationClickListener listener;

    /**
     * Starts true and is overwritten by each bind. It gates status taps and picks the icon tint.
     */
    private boolean isOnline = true;

    public DeviationItemView(Context context) {
        super(context);

        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void bind(Deviation deviation, OnDeviationClickListener listener, boolean isOnline) {
        this.isOnline = isOnline;
        this.deviation = deviation;
        this.listener = listener;
        initView();
    }

    /**
     * Acts only when online and when the status is neither DoneToday nor CheckedOut. The progress
     * view then stays visible until initView runs again, as each bind does.
     */
    @Click(R.id.status)
    void statusClicked() {
        if (isOnline && deviation.getDeviationStatus() != DeviationStatus.DoneToday && deviation.getDeviationStatus() != DeviationStatus.CheckedOut) {
            serverProgress.setVisibility(VISIBLE);
            statusImage.setVisibility(GONE);
            listener.onDeviationStatusButtonClicked(deviation);
        }
    }

    public void initView() {
        // Deviation rows show no circle, so the circle is cleared on every bind.
        circle.setImageDrawable(null);
        serverProgress.setVisibility(GONE);
        statusImage.setVisibility(VISIBLE);

        // For example, name Leak with location Kitchen gives "Leak - Kitchen", and a null location
        // gives just "Leak".
        String title = deviation.name + (deviation.location != null ? " - " + deviation.location.getName() : "");
        vTitleText.setText(title);

        Date discoveredDate = deviation.getDiscoveredDate();
        // With no discovered date the text is cleared, so a reused row shows no older date.
        vDate.setText(discoveredDate != null ? DateHelper.formatYearMonthDay(discoveredDate) : "");

        Drawable statusDrawable;

        // Any status without its own case here falls to the download icon.
        switch (deviation.getDeviationStatus()) {
            case SavedLocally:
                statusDrawable = drawableCheckedOut;
                break;
            case Modified:
                statusDrawable = drawableUpload;
                break;
            case CheckedOut:
                statusDrawable = drawableUnavailable;
                break;
            case DoneToday:
                statusDrawable = drawableDoneToday;
                break;
            default:
                statusDrawable = drawableDownload;
                break;
        }

        // The icon drawables are kept across binds, so the online branch clears the tint list.
        // Without that, a grey tint from an earlier offline bind would remain.
        if (!isOnline)
            DrawableCompat.setTint(statusDrawable, ContextCompat.getColor(getContext(), R.color.colorGreyBubble));
        else
            DrawableCompat.setTintList(statusDrawable, null);

        this.statusImage.setImageDrawable(statusDrawable);
    }
}
