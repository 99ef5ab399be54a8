/*
 * Formats times for display in three ways: an absolute date and time, the age of a millisecond
 * string relative to now, and the number of whole days between a compact date and today.
 */
package com.seldelin.read.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them.
 */
public class TimeFormatter {

    /** A moment as "yyyy-MM-dd HH:mm". */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /**
     * A moment given as milliseconds in a string, told relative to now: "刚刚", "5分钟前",
     * "3小时前", "2天前", or its date "yyyy-MM-dd" when more than 30 days ago; "" when it is not a
     * number.
     */
    public static String format(String millis) {
        long time;
        try {
            time = Long.parseLong(millis);
        } catch (NumberFormatException e) {
            return "";
        }
        // A time in the future gives a negative difference, so it falls into the first case.
        long diff = System.currentTimeMillis() - time;
        long minute = 60 * 1000L;
        if (diff < minute) {
            return "刚刚";
        } else if (diff < 60 * minute) {
            // Whole units come from integer division: 90 seconds counts as 1 minute, and 3.5 hours
            // counts as 3 hours.
            return diff / minute + "分钟前";
        } else if (diff < 24 * 60 * minute) {
            return diff / (60 * minute) + "小时前";
        } else if (diff <= 30 * 24 * 60 * minute) {
            return diff / (24 * 60 * minute) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * Whole calendar days from the date "yyyyMMdd" to today moved by offsetDays (0 when the date
     * is that day, positive when it lies before). -1 when the date cannot be read.
     */
    public static int diffDays(String yyyyMMdd, int offsetDays) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        try {
            Date date = f.parse(yyyyMMdd);
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, offsetDays);
            // Formatting the day and parsing it back drops the time of day, so both dates are
            // midnights.
            Date target = f.parse(f.format(day.getTime()));
            // Rounding absorbs days of 23 or 25 hours: 71 hours across three midnights gives 2.96,
            // which rounds to 3.
            return (int) Math.round((target.getTime() - date.getTime()) / (24 * 3600 * 1000.0));
        } catch (ParseException e) {
            return -1;
        }
    }
}
