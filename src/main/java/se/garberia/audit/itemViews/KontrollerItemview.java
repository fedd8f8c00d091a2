/*
 * Renders one checking record as a row on the same row_egenkontroll layout that deviation rows
 * use. The row shows a title from the first language entry, a due-date line, a circle showing how
 * the due date stands against today, and a status button. bind stores the record, the listener and
 * the online flag, then initView rebuilds the row and resets the progress indicator. An allowed
 * status tap shows progress and passes the record to the listener.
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

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;

import se.garberia.audit.R;
import se.garberia.audit.enums.CheckingRecordAppStatus;
import se.garberia.audit.helpers.DateHelper;
import se.garberia.audit.listeners.OnCheckingRecordClickListener;
import se.garberia.audit.model.CheckingRecord;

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

    private CheckingRecord checkingRecord;
    private OnCheckingRecordClickListener listener;

    /**
     * Starts true and is overwritten by each bind. It gates status taps and chooses the grey tint.
     */
    private boolean isOnline = true;

    public KontrollerItemview(Context context) {
        super(context);

        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Ignored when offline and for DoneToday or CheckedOut records. Otherwise the button stays
     * hidden behind the progress view until initView runs again.
     */
    @Click(R.id.status)
    void statusClicked() {
        if (isOnline && checkingRecord.getCheckingRecordAppStatus() != CheckingRecordAppStatus.DoneToday && checkingRecord.getCheckingRecordAppStatus() != CheckingRecordAppStatus.CheckedOut) {
            serverProgress.setVisibility(VISIBLE);
            statusImage.setVisibility(GONE);
            listener.onCheckingRecordStatusButtonClicked(checkingRecord);
        }
    }

    public void initView() {
        serverProgress.setVisibility(GONE);
        statusImage.setVisibility(VISIBLE);

        // Takes the name of the first language entry, so the record must carry at least one entry.
        vTitleText.setText(checkingRecord.getCheckingRecordLanguages().get(0).getName());
        // The done-by text is written first and is replaced below when the date has passed.
        vDate.setText(getContext().getString(R.string.done_by_text) + DateHelper.formatYearMonthDay(checkingRecord.getValidToDate()));

        // The passed check runs first, so a date that meets it gets the delayed circle and the
        // should-be-done text even if checkToday would also hold. Otherwise today's date gets the
        // warning circle and any other date the grey one.
        if (DateHelper.checkDatePassed(checkingRecord.getValidToDate())) {
            vDate.setText(getContext().getString(R.string.should_be_done_text) + DateHelper.formatYearMonthDay(checkingRecord.getValidToDate()));
            circle.setImageDrawable(drawableDelayedCircle);
        } else if (DateHelper.checkToday(checkingRecord.getValidToDate())) {
            circle.setImageDrawable(drawableWarningCircle);
        } else {
            circle.setImageDrawable(drawableGreyCircle);
        }

        Drawable statusDrawable;

        // Uses the same status-to-icon mapping as deviation rows, and a status with no case gets
        // the download icon.
        switch (checkingRecord.getCheckingRecordAppStatus()) {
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

        // These drawables persist between binds, so online rows clear the tint explicitly to undo
        // any grey tint from an earlier offline bind.
        if (!isOnline)
            DrawableCompat.setTint(statusDrawable, ContextCompat.getColor(getContext(), R.color.colorGreyBubble));
        else
            DrawableCompat.setTintList(statusDrawable, null);

        this.statusImage.setImageDrawable(statusDrawable);
    }

    /**
     * All three fields are set before initView, because initView reads all of them.
     */
    public void bind(CheckingRecord checkingRecord, OnCheckingRecordClickListener listener, boolean isOnline) {
        this.isOnline = isOnline;
        this.checkingRecord = checkingRecord;
        this.listener = listener;
        initView();
    }
}
