/*
 * Opens a date picker at a given date and writes the chosen date into a TextView. The date goes
 * through the fragment arguments from newInstance to onCreateDialog. setDateView must be called
 * before the user picks a date, or the choice is dropped.
 */
package se.garberia.audit.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Date;
import java.util.GregorianCalendar;

import se.garberia.audit.R;
import se.garberia.audit.helpers.DateHelper;

public class DatePickerFragmentDialog extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    private TextView dateView;

    public static DatePickerFragmentDialog newInstance(Date date) {
        DatePickerFragmentDialog f  = new DatePickerFragmentDialog();
        Bundle b = new Bundle();
        // Stores epoch milliseconds because a Bundle holds no Date; a null date throws
        // NullPointerException here.
        b.putLong("date", date.getTime());
        f.setArguments(b);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        String yearMonthDay = DateHelper.formatYearMonthDay(new Date(getArguments().getLong("date")));
        // Parsing assumes DateHelper.formatYearMonthDay returns dash-separated year, month and day
        // parts; another format breaks the split.
        String[] split = yearMonthDay.split("-");
        int year = Integer.parseInt(split[0]);
        // The picker counts months from zero, so text month 03 becomes 2.
        int month = Integer.parseInt(split[1]) - 1;
        int day = Integer.parseInt(split[2]);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), R.style.DialogTheme, this, year, month, day);
    }

    public void setDateView(TextView dateView) {
        this.dateView = dateView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if(dateView != null){
            // GregorianCalendar also takes zero-based months, so the picker's month passes through
            // without adjustment.
            GregorianCalendar date = new GregorianCalendar(year, month, day);
            dateView.setText(DateHelper.formatYearMonthDay(date.getTime()));
        }
    }
}
