package br.com.selrelor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date arithmetic and comparison helpers. None of them changes the dates it is given; each result
 * is a new Date.
 */
public abstract class DateHelper {

    /**
     * Returns a copy of date moved by amount units of the Calendar field, e.g. DAY_OF_YEAR and -6
     * gives the same time six days earlier.
     */
    public static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date addHoursToDate(Date date, int hours) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    /**
     * Returns day with the hour and minute of time, e.g. 2018-05-10 00:00 and 1970-01-01 08:30
     * give 2018-05-10 08:30. Seconds are cleared. Null when either argument is null.
     */
    public static Date addTimeToDate(Date day, Date time) {
        if (day == null || time == null) {
            return null;
        }

        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(time);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * True when both dates give the same text in pattern, so "dd/MM/yyyy" compares by day. Two
     * nulls are equal; a null and a date are not.
     */
    public static boolean compare(Date date1, Date date2, String pattern) {
        if (date1 == null || date2 == null) {
            return date1 == date2;
        }

        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(date1).equals(format.format(date2));
    }

    /**
     * Calendar days from start to end, ignoring the time of day; negative when end comes first.
     * For example, May 10 23:00 to May 11 01:00 is 1.
     */
    public static int differenceInDays(Date start, Date end) {
        long millis = stripOfTime(end).getTime() - stripOfTime(start).getTime();
        // Rounding keeps a daylight saving change (a 23 or 25 hour day) from cutting a day short.
        return (int) Math.round(millis / (24.0 * 60 * 60 * 1000));
    }

    /**
     * True when date lies between start and end. The flags say whether a date equal to start, or
     * to end, counts as inside.
     */
    public static boolean isBetween(Date date, Date start, Date end, boolean includeStart, boolean includeEnd) {
        boolean afterStart = includeStart ? !date.before(start) : date.after(start);
        boolean beforeEnd = includeEnd ? !date.after(end) : date.before(end);
        return afterStart && beforeEnd;
    }

    /**
     * True when the periods start1-end1 and start2-end2 share some time; periods that only touch,
     * one ending when the other starts, do not overlap. A period with a missing bound overlaps
     * nothing.
     */
    public static boolean overlaps(Date start1, Date end1, Date start2, Date end2) {
        if (start1 == null || end1 == null || start2 == null || end2 == null) {
            return false;
        }

        return start1.before(end2) && start2.before(end1);
    }

    /**
     * Returns midnight at the start of date's day.
     */
    public static Date stripOfTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

}
