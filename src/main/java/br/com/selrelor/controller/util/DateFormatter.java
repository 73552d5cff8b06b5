/*
 * Formats and parses dates through a chain of overloads. A pattern string becomes a new
 * SimpleDateFormat in the default locale, and the SimpleDateFormat overloads do the actual work;
 * without a pattern, both format and parse use FORMAT_DATE. format returns null for a null date,
 * and parse returns null for null, empty or unparseable text instead of throwing. The locale
 * variants follow the device's date and time settings from the context, and parseHour copies the
 * hour and minute from an HH:mm string onto a given date.
 */
package br.com.selrelor.controller.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class DateFormatter {

    // Static constants

    public static final String FORMAT_TIMESTAMP = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String FORMAT_DATE = "MMMM dd, yyyy";
    public static final String FORMAT_DATE_SHORT = "MMM d, yyyy";
    public static final String FORMAT_DATE_LOCAL = "dd/MM/yyyy";
    public static final String FORMAT_HOUR = "HH:mm";
    public static final String FORMAT_MONTH = "MMMM dd";
    public static final String FORMAT_MONTH_SHORT = "MMM d";


    // Format

    public static String format(Date date) {
        return format(date, FORMAT_DATE);
    }


    public static String format(Date date, String format) {
        // Building a new formatter on each call means no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads.
        return format(date, new SimpleDateFormat(format, Locale.getDefault()));
    }


    public static String format(Date date, SimpleDateFormat format) {
        return (date != null) ? format.format(date) : null;
    }


    public static String formatLocale(Date date, Context context) {
        return DateFormat.getDateFormat(context).format(date);
    }


    public static String formatTimeLocale(Date date, Context context) {
        return DateFormat.getTimeFormat(context).format(date);
    }


    // Parse

    public static Date parse(String string) {
        return parse(string, FORMAT_DATE);
    }


    public static Date parse(String string, String format) {
        return parse(string, new SimpleDateFormat(format, Locale.getDefault()));
    }


    public static Date parse(String string, SimpleDateFormat format) {
        Date date = null;
        try {
            // Null or empty text returns null without attempting a parse; a ParseException is
            // printed and also yields null.
            if (string != null && !string.isEmpty()) {
                date = format.parse(string);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * For example, parseHour("14:30", date) keeps the day, seconds and milliseconds of date and
     * sets hour 14 and minute 30. If the text does not parse, the exception is printed and the
     * result is the current time, not date.
     */
    public static Date parseHour(String string, Date date) {
        Calendar calendar = Calendar.getInstance();
        try {
            Calendar calendarHour = Calendar.getInstance();
            calendarHour.setTime(new SimpleDateFormat(FORMAT_HOUR,
                    Locale.getDefault()).parse(string));
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, calendarHour.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, calendarHour.get(Calendar.MINUTE));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.getTime();
    }

}
