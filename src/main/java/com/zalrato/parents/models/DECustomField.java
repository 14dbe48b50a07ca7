/*
 * Plain mutable holder for one custom field: description, value, two access strings, a sort
 * position and an id, with no validation or parsing.
 */
package com.zalrato.parents.models;

public class DECustomField {
    /**
     * Package-private and never initialised, so each getter returns null until its setter is
     * called.
     */
    String description, value, accessParents, accessSchool, idField;

    /**
     * Stays 0 when never set.
     */
    int sortField;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAccessParents() {
        return accessParents;
    }

    public void setAccessParents(String accessParents) {
        this.accessParents = accessParents;
    }

    public String getAccessSchool() {
        return accessSchool;
    }

    public void setAccessSchool(String accessSchool) {
        this.accessSchool = accessSchool;
    }

    public int getSortField() {
        return sortField;
    }

    public void setSortField(int sortField) {
        this.sortField = sortField;
    }

    public String getIdField() {
        return idField;
    }

    public void setIdField(String idField) {
        this.idField = idField;
    }
}
