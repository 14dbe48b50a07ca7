package com.zalrato.parents.models;

import org.json.JSONObject;

/**
 * A reminder of a calendar event: its lead time in minutes before the event starts.
 */
public class DECalendarReminder {
    private int minutes = 0;

    public DECalendarReminder() {
    }

    public DECalendarReminder(int minutes) {
        this.minutes = minutes;
    }

    public void load(JSONObject jsonReminder) throws Exception {
        minutes = jsonReminder.getInt("minutes");
    }

    public void save(JSONObject jsonReminder) throws Exception {
        jsonReminder.put("minutes", minutes);
    }
}
