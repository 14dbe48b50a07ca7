/*
 * Part of the stand-in for the school's backend (see Backend): the calendar services.
 */
package com.zalrato.backend;

import org.json.JSONException;

class CalendarServices {

    static void register(Backend backend) throws JSONException {
    }
}
