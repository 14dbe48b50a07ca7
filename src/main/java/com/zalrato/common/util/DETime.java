/*
 * An hour and minute, parsed from text or taken from the current time, then formatted back as
 * zero-padded "HH:mm" or turned into a Calendar set to today.
 */
package com.zalrato.common.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * A time of day in hours and minutes; toString gives "HH:mm".
 */
public class DETime {

    private int hour;
    private int minute;

    /**
     * Now.
     */
    public DETime() {
        Calendar calendar = Calendar.getInstance();
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
    }

    /**
     * Reads "HH:mm"; seconds after it ("HH:mm:ss") are ignored.
     */
    public DETime(String time) {
        // For example, " 07:30:15" splits into "07", "30" and "15", giving 7:30, while "9" alone
        // gives 9:00. A null text throws NullPointerException, and a non-numeric part throws
        // NumberFormatException.
        String[] parts = time.trim().split(":");
        this.hour = Integer.parseInt(parts[0].trim());
        this.minute = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * Today at this time.
     */
    public Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so the result falls exactly on the minute instead of
        // carrying the current ones.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public String getStringFormat() {
        return toString();
    }
}
