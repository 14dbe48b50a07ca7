package com.zalrato.common.util;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar day. Months are 0-based as in Calendar (0 is January); toString gives "yyyyMMdd".
 */
public class DEDate {

    private int year;
    private int month;
    private int day;

    /**
     * Today.
     */
    public DEDate() {
        this(Calendar.getInstance());
    }

    public DEDate(Calendar calendar) {
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Reads the first eight digits as yyyyMMdd, so "20200315" and "2020-03-15 10:00:00" give the
     * same day. A text without eight digits, such as "null", gives today.
     */
    public DEDate(String date) {
        this();
        String digits = date == null ? "" : date.replaceAll("[^0-9]", "");
        if (digits.length() >= 8) {
            this.year = Integer.parseInt(digits.substring(0, 4));
            this.month = Integer.parseInt(digits.substring(4, 6)) - 1;
            this.day = Integer.parseInt(digits.substring(6, 8));
        }
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        // Completes the fields, so a later set of DAY_OF_WEEK moves within this date's week.
        calendar.getTimeInMillis();
        return calendar;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d%02d%02d", year, month + 1, day);
    }

    /**
     * As "d/M/yyyy", unpadded.
     */
    public String getDateFormat() {
        return day + "/" + (month + 1) + "/" + year;
    }

    /**
     * As "dd/MM".
     */
    public String getDateFormatShort() {
        return String.format(Locale.US, "%02d/%02d", day, month + 1);
    }

    /**
     * As "dd/MM".
     */
    public String toDayMonth() {
        return getDateFormatShort();
    }

    /**
     * The long form of the default locale, e.g. "March 15, 2020".
     */
    public String toLongString() {
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG).format(toCalendar().getTime());
    }

    /**
     * In the device's date format.
     */
    public String getDateFormatLocale(Context context) {
        return android.text.format.DateFormat.getDateFormat(context).format(toCalendar().getTime());
    }
}
