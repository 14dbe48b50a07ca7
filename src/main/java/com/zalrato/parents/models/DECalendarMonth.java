/*
 * Keeps one month as a Calendar taken from a date and derives its display parts from it: a
 * month-and-year title in the given locale and one of twelve images. isMonthOfDate compares only
 * the year and month fields, so any day of that month matches.
 */
package com.zalrato.parents.models;

import com.zalrato.common.util.DEDate;
import com.zalrato.parents.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month header of the calendar list, with the month's name and picture.
 */
public class DECalendarMonth {
    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December, so the entries
     * must stay in month order.
     */
    private static final int[] MONTH_IMAGES = {
        R.drawable.calendar_month_01, R.drawable.calendar_month_02, R.drawable.calendar_month_03,
        R.drawable.calendar_month_04, R.drawable.calendar_month_05, R.drawable.calendar_month_06,
        R.drawable.calendar_month_07, R.drawable.calendar_month_08, R.drawable.calendar_month_09,
        R.drawable.calendar_month_10, R.drawable.calendar_month_11, R.drawable.calendar_month_12
    };

    private final Calendar month;

    public DECalendarMonth(DEDate date) {
        this.month = date.toCalendar();
    }

    public boolean isMonthOfDate(DEDate date) {
        Calendar calendar = date.toCalendar();
        // Both fields are compared, so the same month of another year does not match.
        return calendar.get(Calendar.YEAR) == month.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == month.get(Calendar.MONTH);
    }

    public String getMonthName(Locale locale) {
        return new SimpleDateFormat("MMMM yyyy", locale).format(month.getTime());
    }

    public int getMonthResourceId() {
        return MONTH_IMAGES[month.get(Calendar.MONTH)];
    }
}
