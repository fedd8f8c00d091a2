/*
 * Checks DateHelper in the default time zone: the year-month-day text, the 23 hours added to a
 * date, and whether a date is past or today. The edges used are midnight and 23:00 of the current
 * day and the millisecond before that midnight.
 */
package se.garberia.audit.helpers;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The dates on the home rows: the shown form, the 23 hours added to server dates, late and today. */
public class DateHelperTest {

    /**
     * The current date at the given hour with all smaller fields zeroed, so today(0) is this day's
     * midnight.
     */
    private static Date today(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    @Test
    public void showsYearMonthDayAndAddsTwentyThreeHours() {
        Date date = new GregorianCalendar(2026, Calendar.MARCH, 5, 0, 0).getTime();
        assertEquals("2026-03-05", DateHelper.formatYearMonthDay(date));
        // Midnight plus 23 hours is 23:00 of the same day, so the shown date is unchanged. The
        // difference is 23 × 3,600,000 = 82,800,000 milliseconds.
        assertEquals("2026-03-05", DateHelper.formatYearMonthDay(DateHelper.increaseDateWith23Hours(date)));
        assertEquals(23L * 60 * 60 * 1000, DateHelper.increaseDateWith23Hours(date).getTime() - date.getTime());
    }

    @Test
    public void aDateIsLateOnlyFromTheDayAfter() {
        assertFalse(DateHelper.checkDatePassed(today(0)));
        assertFalse(DateHelper.checkDatePassed(today(23)));
        // One millisecond before today's midnight is yesterday, so it counts as late, while every
        // time of today does not.
        assertTrue(DateHelper.checkDatePassed(new Date(today(0).getTime() - 1)));
    }

    @Test
    public void todayIsTheWholeCalendarDay() {
        assertTrue(DateHelper.checkToday(today(0)));
        assertTrue(DateHelper.checkToday(today(23)));
        assertFalse(DateHelper.checkToday(new Date(today(0).getTime() - 1)));
    }
}
