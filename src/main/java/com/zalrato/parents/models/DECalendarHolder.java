package com.zalrato.parents.models;

import com.zalrato.common.util.DEDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Holds the loaded calendar weeks and the flat row list the calendar screen shows: month headers,
 * week headers, days with events, loading blocks and the no-result marker.
 */
public class DECalendarHolder {
    private final List<DECalendarWeek> calendarWeeks = new ArrayList<DECalendarWeek>();
    private final List<Object> calendarList = new ArrayList<Object>();

    public List<DECalendarWeek> getCalendarWeeks() {
        return calendarWeeks;
    }

    public List<Object> getCalendarList() {
        return calendarList;
    }

    /**
     * Lays the weeks out as rows: a month header whenever the month of a week's last day changes,
     * the week header, then its days with events, between loading blocks at both ends. With no
     * weeks loaded the list is a single loading block.
     */
    public void buildCalendarList() {
        calendarList.clear();
        calendarList.add(new DELoadingBlock());

        int lastMonth = -1;
        for (DECalendarWeek week : calendarWeeks) {
            Calendar weekEnd = week.getToDate().toCalendar();
            int month = weekEnd.get(Calendar.YEAR) * 12 + weekEnd.get(Calendar.MONTH);
            if (month != lastMonth) {
                calendarList.add(new DECalendarMonth(week.getToDate()));
                lastMonth = month;
            }
            calendarList.add(week);
            calendarList.addAll(week.getCalendarDays());
        }

        if (!calendarWeeks.isEmpty()) {
            calendarList.add(new DELoadingBlock());
        }
    }

    /**
     * Lays found events out as days in date order, under a header for each month, or the
     * no-result marker when nothing was found.
     */
    public void buildSearchList(ArrayList<DECalendarEvent2> events) {
        ArrayList<DECalendarDay> days = new ArrayList<DECalendarDay>();

        calendarList.clear();
        for (DECalendarEvent2 event : events) {
            DECalendarDay day = null;
            for (DECalendarDay other : days) {
                if (other.getDate().toString().equals(event.getStartDate().toString())) {
                    day = other;
                }
            }
            if (day == null) {
                day = new DECalendarDay(new DEDate(event.getStartDate().toString()));
                days.add(day);
            }
            day.addEvent(event);
        }
        Collections.sort(days);

        DECalendarMonth month = null;
        for (DECalendarDay day : days) {
            if (month == null || !month.isMonthOfDate(day.getDate())) {
                month = new DECalendarMonth(day.getDate());
                calendarList.add(month);
            }
            calendarList.add(day);
        }

        if (days.isEmpty()) {
            calendarList.add(new DENoSearchResult());
        }
    }
}
