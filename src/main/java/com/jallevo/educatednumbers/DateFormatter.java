package com.jallevo.educatednumbers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Turns the service's "yyyy-MM-dd" dates and "HH:mm" times into the shown form.
 */
public class DateFormatter {

    /** Only the leading date is read; a value that is no date is returned as it is. */
    public static String formatDate(String date) {
        return reformat(date, "yyyy-MM-dd", "dd.MM.yyyy");
    }

    public static String formatTime(String time) {
        return reformat(time, "HH:mm", "HH:mm");
    }

    private static String reformat(String value, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }
}
