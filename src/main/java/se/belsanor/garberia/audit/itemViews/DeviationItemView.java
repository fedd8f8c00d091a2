/*
 * Renders one Deviation as a list row: its name with an optional location, its discovered date,
 * and a status button whose icon depends on the deviation status and is greyed while offline. bind
 * stores the deviation, listener and online flag, and initView then redraws every field, which
 * also undoes the progress state left by an earlier status click. Instances come from the
 * generated DeviationItemView_, which binds the views and drawables.
 */
package se.belsanor.garberia.audit.itemViews;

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
import se.belsanor.garberia.audit.enums.DeviationStatus;
import se.belsanor.garberia.audit.helpers.DateHelper;
import se.belsanor.garberia.audit.listeners.OnDeviationClickListener;
import se.belsanor.garberia.audit.model.Deviation;

@EViewGroup(R.layout.row_egenkontroll)
public class DeviationItemView extends CardView {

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

    private OnDeviationClickListener listener;
    private Deviation deviation;
    /**
     * Stays online until bind supplies the real value.
     */
    private boolean isOnline = true;

    public DeviationItemView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }


    public void bind(Deviation deviation, OnDeviationClickListener listener, boolean isOnline) {
        this.isOnline = isOnline;
        this.deviation = deviation;
        this.listener = listener;
        // initView reads the three fields, so they are assigned first.
        initView();
    }


    @Click(R.id.status)
    void statusClicked() {
        // Clicks do nothing while offline or when the status is DoneToday or CheckedOut; otherwise
        // the button is replaced by the progress view until the row is bound again.
        if (isOnline && deviation.getDeviationStatus() != DeviationStatus.DoneToday && deviation.getDeviationStatus() != DeviationStatus.CheckedOut){
            serverProgress.setVisibility(View.VISIBLE);
            statusImage.setVisibility(View.GONE);
            listener.onDeviationStatusButtonClicked(deviation);
        }
    }

    public void initView() {
        // Deviation rows always show an empty circle slot.
        circle.setImageDrawable(null);
        serverProgress.setVisibility(View.GONE);
        statusImage.setVisibility(View.VISIBLE);

        // For the name "Leak" and a location named "Kitchen" the title is "Leak - Kitchen"; with
        // no location it is just "Leak".
        String name = deviation.name + (deviation.location != null ? " - " + deviation.location.getName() : "");
        vTitleText.setText(name);
        Date date = deviation.getDiscoveredDate();
        // The date text is cleared when there is no date, so a reused row keeps no earlier row's
        // date.
        vDate.setText(date != null ? DateHelper.formatYearMonthDay(date) : "");


        Drawable drawable = null;
        // The status must not be null, since switching on a null enum throws NullPointerException;
        // any status not listed falls to the download icon.
        switch (deviation.getDeviationStatus()) {
            case CheckedOut:
                drawable = drawableUnavailable;
                break;
            case SavedLocally:
                drawable = drawableCheckedOut;
                break;
            case Modified:
                drawable = drawableUpload;
                break;
            case DoneToday:
                drawable = drawableDoneToday;
                break;
            default:
                drawable = drawableDownload;
        }

        // Offline tints the icon grey; online clears the tint list, so an icon tinted during an
        // earlier offline bind gets its own colours back.
        if (!isOnline) {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.colorGreyBubble));
        } else
            DrawableCompat.setTintList(drawable, null);

        statusImage.setImageDrawable(drawable);
    }
}
