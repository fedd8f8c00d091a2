/*
 * Static helpers that format a date as year-month-day, move a date 23 hours forward, and compare a
 * date with the start of today or with today's calendar day. All of them use the default time
 * zone.
 */
package se.belsanor.garberia.audit.helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    /**
     * The output is year-month-day, for example 2020-03-05. The default locale and time zone are
     * used.
     */
    public static String formatYearMonthDay(Date d) {
        return createFormatter("yyyy-MM-dd")
                .format(d.getTime());
    }

    public static Date increaseDateWith23Hours(Date date) {
        long dateInMillis = date.getTime();
        // 23 * 3600 * 1000 is 82,800,000 ms, which fits in an int, so the product is exact before
        // it is added to the long.
        return new Date(dateInMillis + 23 * 3600 * 1000);
    }

    public static Boolean checkDatePassed(Date date) {
        Calendar cal = Calendar.getInstance();
        // Clearing the fields down to the hour gives local midnight today: any earlier date counts
        // as passed, and any time today does not.
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);

        return date.before(cal.getTime());
    }

    public static Boolean checkToday(Date date) {

        SimpleDateFormat dateFormat = createFormatter("yyyyMMdd");
        Date now = new Date();
        // Comparing yyyyMMdd strings matches by calendar day, so 00:01 and 23:59 on the same day
        // are both today.
        return dateFormat.format(date).equals(dateFormat.format(now));
    }


    private static SimpleDateFormat createFormatter(String format) {
        return new SimpleDateFormat(format);
    }
}
