package com.zalrato.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The moment it is built.
 */
public class DEDateTime {

    private final Date dateTime = new Date();

    /**
     * As "yyyy-MM-dd HH:mm:ss".
     */
    public String getDEDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(dateTime);
    }
}
