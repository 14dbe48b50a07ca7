package com.zalrato.parents.models;

/**
 * A car colour: its code as the server stores it, the image that shows it and its name.
 */
public class DECarColor {

    private final String id;
    private final int resourceId;
    private final String name;

    public DECarColor(String id, int resourceId, String name) {
        this.id = id;
        this.resourceId = resourceId;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
