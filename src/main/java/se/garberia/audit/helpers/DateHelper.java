/*
 * Static date utilities that format a date as year-month-day, shift a date by 23 hours, and test a
 * date against the start of today or against today's calendar day. All of them use the device's
 * default time zone.
 */
package se.garberia.audit.helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    public static String formatYearMonthDay(Date date) {
        // The output is year-month-day, e.g. 2020-03-05.
        SimpleDateFormat sdf = createFormatter("yyyy-MM-dd");
        return sdf.format(date.getTime());
    }

    public static Date increaseDateWith23Hours(Date date) {
        // 23 * 60 * 60 * 1000 = 82,800,000 fits in an int, so the product does not overflow before
        // it is added to the long time.
        return new Date(date.getTime() + (23 * 60 * 60 * 1000));
    }

    public static Boolean checkDatePassed(Date date) {
        // With the calendar truncated to midnight, only dates before today count as passed; a time
        // earlier today gives false.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return date.before(calendar.getTime());
    }

    public static Boolean checkToday(Date date) {
        SimpleDateFormat sdf = createFormatter("yyyyMMdd");
        Date currentTime = new Date();
        // Comparing yyyyMMdd strings ignores the time of day, so 08:00 and 23:59 on the same day
        // both give true.
        return sdf.format(date).equals(sdf.format(currentTime));
    }

    private static SimpleDateFormat createFormatter(String format) {
        // Each call gets a new instance, so callers on different threads never share a
        // SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat(format);
    }
}
