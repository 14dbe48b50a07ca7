/*
 * Holds one medicine presentation's id and name and converts it to and from a JSON object with the
 * keys idPresentation and name; toString returns just the name, so the object renders as its label
 * wherever it is shown as text.
 */
package com.zalrato.parents.models;

import org.json.JSONObject;

public final class DEMedicinePresentation {

    /**
     * Defaults until the constructor or load sets them.
     */
    private Integer id = 0;
    private String name = "";


    public DEMedicinePresentation() {
    }

    public DEMedicinePresentation(final Integer idPresentation, final String presentationName) {
        this.id = idPresentation;
        this.name = presentationName;
    }

    public String toString() {
        return this.name;
    }

    /**
     * getInt and getString throw on a missing or mistyped key; if name is missing, id has already
     * been set while name keeps its old value.
     */
    public final void load(final JSONObject json) throws Exception {
        setId(json.getInt("idPresentation"));
        setName(json.getString("name"));
    }

    public final JSONObject save() throws Exception {
        JSONObject json = new JSONObject();
        json.put("idPresentation", getId());
        json.put("name", getName());
        return json;
    }

    public final Integer getId() {
        return id;
    }

    public final void setId(final Integer value) {
        this.id = value;
    }

    public final String getName() {
        return name;
    }

    public final void setName(final String value) {
        this.name = value;
    }
}
