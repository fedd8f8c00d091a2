/*
 * Renders one CheckingRecord as a list row: a title from the record's first language entry, a
 * due-date line and a circle that depend on the valid-to date, and a status button whose icon
 * follows the app status and is greyed while offline. bind stores the record, listener and online
 * flag before initView redraws the row. Tapping the status button while online, unless the status
 * is DoneToday or CheckedOut, shows the progress view and notifies the listener. The next bind
 * restores the button.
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

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;

import se.garberia.audit.R;
import se.belsanor.garberia.audit.enums.CheckingRecordAppStatus;
import se.belsanor.garberia.audit.helpers.DateHelper;
import se.belsanor.garberia.audit.listeners.OnCheckingRecordClickListener;
import se.belsanor.garberia.audit.model.CheckingRecord;

@EViewGroup(R.layout.row_egenkontroll)
public class KontrollerItemview extends CardView {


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

    private OnCheckingRecordClickListener listener;
    private CheckingRecord checkingRecord;
    /**
     * Stays online until bind supplies the real value.
     */
    private boolean isOnline = true;

    public KontrollerItemview(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }


    public void bind(CheckingRecord checkingRecord, OnCheckingRecordClickListener listener, boolean isOnline) {
        this.isOnline = isOnline;
        this.checkingRecord = checkingRecord;
        this.listener = listener;
        initView();
    }


    @Click(R.id.status)
    void statusClicked() {
        // Offline rows and records already DoneToday or CheckedOut ignore the tap; the progress
        // view stays until initView runs again.
        if (isOnline && checkingRecord.getCheckingRecordAppStatus() != CheckingRecordAppStatus.DoneToday && checkingRecord.getCheckingRecordAppStatus() != CheckingRecordAppStatus.CheckedOut){
            serverProgress.setVisibility(View.VISIBLE);
            statusImage.setVisibility(View.GONE);
            listener.onCheckingRecordStatusButtonClicked(checkingRecord);
        }
    }

    public void initView() {
        serverProgress.setVisibility(View.GONE);
        statusImage.setVisibility(View.VISIBLE);
        // The language list must hold at least one entry; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        String title = checkingRecord.getCheckingRecordLanguages().get(0).getName();
        vTitleText.setText(title);

        // The "done by" text is set first and is overwritten below only when the date has passed.
        vDate.setText(getContext().getString(R.string.done_by_text) + DateHelper.formatYearMonthDay(checkingRecord.getValidToDate()));

        // The passed check comes before the today check. A passed date gives the "should be done"
        // text and the delayed circle, today keeps the "done by" text with the warning circle, and
        // any other date keeps it with the grey circle.
        if (DateHelper.checkDatePassed(checkingRecord.getValidToDate())) {
            vDate.setText(getContext().getString(R.string.should_be_done_text) + DateHelper.formatYearMonthDay(checkingRecord.getValidToDate()));
            circle.setImageDrawable(drawableDelayedCircle);
        } else if (DateHelper.checkToday(checkingRecord.getValidToDate())) {
            circle.setImageDrawable(drawableWarningCircle);
        } else {
            circle.setImageDrawable(drawableGreyCircle);
        }

        Drawable drawable = null;
        // The status must be non-null for the switch; unlisted statuses get the download icon, and
        // SavedLocally uses the checked-out drawable.
        switch (checkingRecord.getCheckingRecordAppStatus()) {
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

        // Clearing the tint list when online removes a grey tint left on the same drawable field
        // by an earlier offline bind.
        if (!isOnline) {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.colorGreyBubble));
        }
        else
            DrawableCompat.setTintList(drawable, null);
        statusImage.setImageDrawable(drawable);
    }
}
