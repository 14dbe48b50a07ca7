/*
 * Holds one reminder alarm for an activity. load reads it from JSON and save writes it back under
 * the same keys, so a saved object reloads to the same values.
 */
package com.zalrato.parents.models;

import com.zalrato.common.util.DEDate;
import com.zalrato.common.util.DETime;

import org.json.JSONObject;

public class DECalendarEventAlarm {
    private String activityName;
    private DEDate date;
    private String studentName;

    private int minutes;
    private DETime time;

    public String getActivityName() {
        return activityName;
    }

    public DEDate getDate() {
        return date;
    }

    public String getStudentName() {
        return studentName;
    }

    public DETime getTime() {
        return time;
    }

    /**
     * activityName, studentName, activityDate and activityTime are required and throw when
     * missing; minutes defaults to 0.
     */
    public void load(JSONObject jsonAlarm) throws Exception {
        activityName = jsonAlarm.getString("activityName");
        studentName = jsonAlarm.getString("studentName");
        date = new DEDate(jsonAlarm.getString("activityDate"));
        time = new DETime(jsonAlarm.getString("activityTime"));
        minutes = jsonAlarm.has("minutes") ? jsonAlarm.getInt("minutes") : 0;
    }

    /**
     * Builds a fresh object on each call. date and time must already be set by load, or their
     * toString calls fail.
     */
    public JSONObject save() throws Exception {
        JSONObject jsonAlarm = new JSONObject();
        jsonAlarm.put("activityName", activityName);
        jsonAlarm.put("studentName", studentName);
        jsonAlarm.put("activityDate", date.toString());
        jsonAlarm.put("activityTime", time.toString());
        jsonAlarm.put("minutes", minutes);
        return jsonAlarm;
    }

    public int getMinutes() {
        return minutes;
    }
}
