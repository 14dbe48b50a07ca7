/*
 * Part of the stand-in for the school's backend (see Backend): the menu services.
 */
package com.zalrato.backend;

import org.json.JSONException;

class MenuServices {

    static void register(Backend backend) throws JSONException {
    }
}
