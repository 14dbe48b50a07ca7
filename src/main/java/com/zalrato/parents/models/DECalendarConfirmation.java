/*
 * Holds one student's confirmation entry for a calendar event and converts it to and from JSON.
 * Both directions use the same four keys, so the output of save can be fed back to load. The
 * fields are boxed and stay null until load or a setter assigns them.
 */
package com.zalrato.parents.models;

import org.json.JSONObject;

public class DECalendarConfirmation {
    private Integer idStudent;
    private String name;
    private Boolean isConfirmed;
    private Boolean isNew;

    /**
     * The strict JSONObject getters throw on a missing or mistyped key. Fields set before the
     * failing key keep their new values.
     */
    public void load(final JSONObject jsonObject) throws Exception {
        setIdStudent(jsonObject.getInt("idStudent"));
        setName(jsonObject.getString("name"));
        setIsConfirmed(jsonObject.getBoolean("isConfirmed"));
        setIsNew(jsonObject.getBoolean("isNew"));
    }

    public JSONObject save() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("idStudent", getIdStudent());
        jsonObject.put("name", getName());
        jsonObject.put("isConfirmed", isConfirmed());
        jsonObject.put("isNew", isNew());
        return jsonObject;
    }

    public final Integer getIdStudent() {
        return idStudent;
    }

    public final void setIdStudent(final Integer value) {
        idStudent = value;
    }

    public final String getName() {
        return name;
    }

    public final void setName(final String value) {
        name = value;
    }

    public final Boolean isConfirmed() {
        return isConfirmed;
    }

    public final void setIsConfirmed(final Boolean value) {
        isConfirmed = value;
    }

    public final Boolean isNew() {
        return isNew;
    }

    public final void setIsNew(final Boolean value) {
        isNew = value;
    }
}
