/*
 * Groups custom fields under a name, sort position and id, with flags for visibility to school and
 * to parents; a plain mutable holder with no JSON or database logic.
 */
package com.zalrato.parents.models;

import java.util.ArrayList;

public class DECustomFieldGroup {

    /**
     * Starts as an empty list, and getFields returns this same list, so callers that add to it
     * change the group directly; it is null only if setFields is given null.
     */
    ArrayList<DECustomField> fields = new ArrayList<>();
    String name;
    int sortField;
    String idGroup;
    /**
     * Both visibility flags default to false.
     */
    boolean visibleToSchool, visibleToParents;

    public ArrayList<DECustomField> getFields() {
            return fields;
    }

    public void setFields(ArrayList<DECustomField> fields) {
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortField() {
        return sortField;
    }

    public void setSortField(int sortField) {
        this.sortField = sortField;
    }

    public String getIdGroup() {
        return idGroup;
    }

    public void setIdGroup(String idGroup) {
        this.idGroup = idGroup;
    }

    public boolean isVisibleToSchool() {
        return visibleToSchool;
    }

    public void setVisibleToSchool(boolean visibleToSchool) {
        this.visibleToSchool = visibleToSchool;
    }

    public boolean isVisibleToParents() {
        return visibleToParents;
    }

    public void setVisibleToParents(boolean visibleToParents) {
        this.visibleToParents = visibleToParents;
    }


}
