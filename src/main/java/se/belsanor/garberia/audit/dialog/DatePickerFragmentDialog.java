/*
 * Shows a date picker that opens on a date passed in through the fragment arguments, and writes
 * the picked date, formatted by DateHelper, into a TextView the caller supplies. Use newInstance
 * so the "date" argument exists before onCreateDialog reads it, and call setDateView before the
 * user picks a date.
 */
package se.belsanor.garberia.audit.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Date;
import java.util.GregorianCalendar;

import se.garberia.audit.R;
import se.belsanor.garberia.audit.helpers.DateHelper;

public class DatePickerFragmentDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private TextView dateView;

    public static DatePickerFragmentDialog newInstance(Date date) {
        DatePickerFragmentDialog datePickerFragment = new DatePickerFragmentDialog();
        Bundle args = new Bundle();
        // The date is stored as epoch milliseconds under "date"; onCreateDialog rebuilds the Date
        // from this key.
        args.putLong("date", date.getTime());
        datePickerFragment.setArguments(args);
        return datePickerFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assumes DateHelper.formatYearMonthDay yields at least three dash-separated numeric parts in
        // year, month, day order; anything else fails parsing below.
        String yearMonthDay = DateHelper.formatYearMonthDay(new Date(getArguments().getLong("date")));
        String[] components = yearMonthDay.split("-");

        // The month is lowered by one because DatePickerDialog counts months from zero, so a
        // formatted month of 3 opens on index 2.
        return new DatePickerDialog(
                getActivity(),
                R.style.DialogTheme,
                this,
                Integer.parseInt(components[0]),
                Integer.parseInt(components[1]) - 1, Integer.parseInt(components[2]));
    }

    public void setDateView(TextView view) {
        dateView = view;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // If no view was set, the picked date is dropped.
        if (dateView != null) {
            // The month is already zero-based, as GregorianCalendar expects, so it needs no
            // change; the time is midnight in the default zone.
            Date selectedDate = new GregorianCalendar(year, month, day).getTime();
            dateView.setText(DateHelper.formatYearMonthDay(selectedDate));
        }
    }
}
