/*
 * Formats dates with a China locale. It labels a date as today or yesterday by comparing its
 * yyyy-MM-dd text with that of the current and the previous day.
 */
package com.eltaria.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OtherUtils {

    /**
     * yyyy-MM-dd
     */
    public static String formatDate(Date date) {
        return formatDate(date, "yyyy-MM-dd");
    }

    public static String formatDate(Date date, String pattern) {
        // A new formatter per call means no SimpleDateFormat instance is ever shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 今天、昨天，其余为 yyyy-MM-dd
     */
    public static String formatDateLabel(Date date) {
        Calendar day = Calendar.getInstance();
        String text = formatDate(date);
        if (text.equals(formatDate(day.getTime()))) {
            return "今天";
        }
        // Stepping back through Calendar rolls months and years, so the first of a month compares
        // against the last day of the month before.
        day.add(Calendar.DAY_OF_MONTH, -1);
        if (text.equals(formatDate(day.getTime()))) {
            return "昨天";
        }
        return text;
    }

    public static String getDateText(Date date) {
        return formatDateLabel(date);
    }
}
