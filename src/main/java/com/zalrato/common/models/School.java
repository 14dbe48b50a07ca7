/*
 * Holds one school of a multiple login as three fixed strings; DEUserPreferences saves a list of
 * these as JSON objects and rebuilds them from the same three fields.
 */
package com.zalrato.common.models;

/**
 * One of the schools of a multiple login.
 */
public class School {

    private final String name;
    private final String registerCode;
    private final String schemaName;

    public School(String name, String registerCode, String schemaName) {
        this.name = name;
        this.registerCode = registerCode;
        this.schemaName = schemaName;
    }

    public String getName() {
        return name;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public String getSchemaName() {
        return schemaName;
    }
}
