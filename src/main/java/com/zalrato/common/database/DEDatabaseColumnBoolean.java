package com.zalrato.common.database;

/**
 * Booleans kept in SQLite integer columns: 1 is true, anything else false.
 */
public final class DEDatabaseColumnBoolean {

    public static Boolean getBoolean(int value) {
        return value == 1;
    }
}
