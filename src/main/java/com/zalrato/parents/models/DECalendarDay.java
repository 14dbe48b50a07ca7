/*
 * Represents one calendar day together with the events added to it, and formats its date for
 * display. Days are ordered by comparing the text of their DEDate values.
 */
package com.zalrato.parents.models;

import android.util.SparseArray;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.util.DEDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DECalendarDay implements Comparable<DECalendarDay> {
    public DECalendarDay(final DEDate date) {
        this.date = date;
    }

    /**
     * Only the date key is read here; the day's events are filled in through addEvent instead.
     */
    public void load(final JSONObject json, final SparseArray<DEStudent> studentMap) throws JSONException {
        JSONSafe jsonSafe = new JSONSafe(json);
        date = new DEDate(jsonSafe.getString("date"));

    }

    public void save(final JSONObject json) throws JSONException {

    }

    /**
     * Formats the month name in the given locale and keeps its first three characters. For
     * example, "January" in an English locale gives "Jan".
     */
    public String getShortMonth(final Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat("MMM", locale);
        String month_name = format.format(date.toCalendar().getTime());
        return  month_name.substring(0,3);
    }

    /**
     * Formats the full weekday name and cuts it to three characters. For example, "Wednesday"
     * gives "Wed".
     */
    public String getShortDay(final Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat("EEEE", locale);
        String day_name = format.format(date.toCalendar().getTime());
        return  day_name.substring(0,3);
    }

    /**
     * The dd pattern pads to two digits, so the 5th gives "05".
     */
    public String getDayNum(final Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat("dd", locale);
        return format.format(date.toCalendar().getTime());
    }

    public void addEvent(final DECalendarEvent2 event) {
        events.add(event);
    }

    @Override
    public int compareTo(final DECalendarDay calendarDay) {
        // Compares the date text character by character, not as calendar values. The result
        // follows date order only as far as DEDate's text sorts that way.
        return  date.toString().compareTo(calendarDay.date.toString());
    }

    public DEDate getDate() {
        return date;
    }

    /**
     * Returns the list itself, so changes made by the caller alter this day's events.
     */
    public ArrayList<DECalendarEvent2> getEvents() {
        return events;
    }

    ArrayList<DECalendarEvent2> events = new ArrayList<DECalendarEvent2>();

    DEDate date;
}
