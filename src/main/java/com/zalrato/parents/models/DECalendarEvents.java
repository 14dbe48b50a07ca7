package com.zalrato.parents.models;

import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The calendar events of the responsible's students, as responsible.getCalendar returns them.
 */
public class DECalendarEvents extends ArrayList<DECalendarEvent> {
    private DEServiceResponse serviceResponse;

    /**
     * Replaces the list with the events of the array.
     */
    public void load(JSONArray data) throws Exception {
        this.clear();
        for (int i = 0; i < data.length(); i++) {
            DECalendarEvent event = new DECalendarEvent();
            event.load(data.getJSONObject(i));
            this.add(event);
        }
    }

    public void setServiceResponse(DEServiceResponse serviceResponse) {
        this.serviceResponse = serviceResponse;
    }
}
