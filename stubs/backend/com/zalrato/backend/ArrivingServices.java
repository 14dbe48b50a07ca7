/*
 * Part of the stand-in for the school's backend (see Backend): the arriving services.
 */
package com.zalrato.backend;

import org.json.JSONException;

class ArrivingServices {

    static void register(Backend backend) throws JSONException {
    }
}
