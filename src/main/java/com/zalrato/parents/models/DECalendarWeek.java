package com.zalrato.parents.models;

import com.zalrato.common.util.DEDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * Seven days of the calendar list, from a start date to an end date, with the days that hold
 * events.
 */
public class DECalendarWeek {
    private final DEDate fromDate;
    private final DEDate toDate;
    private final ArrayList<DECalendarDay> calendarDays = new ArrayList<DECalendarDay>();

    public DECalendarWeek(DEDate fromDate, DEDate toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    public DEDate getFromDate() {
        return fromDate;
    }

    public DEDate getToDate() {
        return toDate;
    }

    /**
     * The days of this week that hold events, in date order.
     */
    public ArrayList<DECalendarDay> getCalendarDays() {
        return calendarDays;
    }

    public boolean contains(DEDate date) {
        String day = date.toString();
        return day.compareTo(fromDate.toString()) >= 0 && day.compareTo(toDate.toString()) <= 0;
    }

    /**
     * Adds the event to each day of this week from its start date to its end date. Returns whether
     * the event falls in the week.
     */
    public boolean checkAndAddEvent(DECalendarEvent2 event) {
        String start = event.getStartDate().toString();
        String end = event.getEndDate().toString().compareTo(start) < 0 ? start : event.getEndDate().toString();
        boolean added = false;
        Calendar calendar = fromDate.toCalendar();

        for (int i = 0; i < 7; i++) {
            DEDate date = new DEDate(calendar);
            String day = date.toString();
            if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                getCalendarDay(date).addEvent(event);
                added = true;
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return added;
    }

    private DECalendarDay getCalendarDay(DEDate date) {
        for (DECalendarDay calendarDay : calendarDays) {
            if (calendarDay.getDate().toString().equals(date.toString())) {
                return calendarDay;
            }
        }
        DECalendarDay calendarDay = new DECalendarDay(date);
        calendarDays.add(calendarDay);
        Collections.sort(calendarDays);
        return calendarDay;
    }

    public String getFormatedText(Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat("d MMM", locale);
        return format.format(fromDate.toCalendar().getTime()) + " - " + format.format(toDate.toCalendar().getTime());
    }
}
