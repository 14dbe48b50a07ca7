/*
 * Holds a calendar event with its date, start and finish times and the confirmation entries for
 * its students, and converts the whole tree to and from JSON. load reads the single-value fields
 * and then passes the confirmations array to loadEvents, which builds one DECalendarConfirmation
 * per element. save mirrors this through saveConfirmations. getUnreadNotification counts the
 * confirmations flagged as new.
 */
package com.zalrato.parents.models;

import com.zalrato.common.util.DEDate;
import com.zalrato.common.util.DETime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DECalendarEvent {
    private Integer idEvent;
    private String name;
    private DEDate date;
    private DETime startTime;
    private DETime finishTime;
    /**
     * Final and created in the constructor, so it is never null. Loading appends to this list
     * rather than replacing it, so loading twice keeps the first set of entries as well.
     */
    private final ArrayList<DECalendarConfirmation> confirmationList;

    public DECalendarEvent() {
        confirmationList = new ArrayList<DECalendarConfirmation>();
    }

    /**
     * A missing key throws from the strict getters. Fields set before that key stay updated, and
     * confirmations are not loaded.
     */
    public void load(final JSONObject jsonObject) throws Exception {
        setIdEvent(jsonObject.getInt("idEvent"));
        setName(jsonObject.getString("name"));
        setDate(new DEDate(jsonObject.getString("date")));
        setStartTime(new DETime(jsonObject.getString("startTime")));
        setFinishTime(new DETime(jsonObject.getString("finishTime")));
        this.loadEvents(jsonObject.getJSONArray("confirmations"));
    }

    /**
     * Each array element becomes one DECalendarConfirmation, appended in array order. An element
     * that fails to load stops the loop, and the entries already added are kept.
     */
    public void loadEvents(final JSONArray jsonArray) throws Exception {
        for (int i = 0; i < jsonArray.length(); i++) {
            DECalendarConfirmation calendarConfirmation = new DECalendarConfirmation();
            calendarConfirmation.load(jsonArray.getJSONObject(i));
            this.addConfirmation(calendarConfirmation);
        }
    }

    /**
     * Dates and times are written as their toString text, which load passes back to the DEDate and
     * DETime constructors.
     */
    public JSONObject save() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("idEvent", getIdEvent());
        jsonObject.put("name", getName());
        jsonObject.put("date", getDate().toString());
        jsonObject.put("startTime", getStartTime().toString());
        jsonObject.put("finishTime", getFinishTime().toString());
        jsonObject.put("confirmations", this.saveConfirmations());
        return jsonObject;
    }

    public JSONArray saveConfirmations() throws Exception {
        JSONArray jsonArray = new JSONArray();
        for (DECalendarConfirmation calendarConfirmation : getConfirmationList()) {
            jsonArray.put(calendarConfirmation.save());
        }
        return jsonArray;
    }

    public final Integer getIdEvent() {
        return idEvent;
    }

    public final void setIdEvent(final Integer value) {
        idEvent = value;
    }

    public final String getName() {
        return name;
    }

    public final void setName(final String value) {
        name = value;
    }

    public final DEDate getDate() {
        return date;
    }

    public final void setDate(final DEDate value) {
        date = value;
    }

    public final DETime getStartTime() {
        return startTime;
    }

    public final void setStartTime(final DETime value) {
        startTime = value;
    }

    public final DETime getFinishTime() {
        return finishTime;
    }

    public final void setFinishTime(final DETime value) {
        finishTime = value;
    }

    public final ArrayList<DECalendarConfirmation> getConfirmationList() {
        return this.confirmationList;
    }

    public final void addConfirmation(final DECalendarConfirmation value) {
        this.confirmationList.add(value);
    }

    /**
     * Example: three confirmations with isNew true, false and true give 2.
     */
    public final Integer getUnreadNotification() {
        Integer result = 0;
        for (DECalendarConfirmation confirmation : this.confirmationList) {
            if (confirmation.isNew()) {
                ++result;
            }
        }
        return result;
    }
}
