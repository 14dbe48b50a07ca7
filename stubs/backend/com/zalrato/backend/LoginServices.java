/*
 * Part of the stand-in for the school's backend (see Backend): the login services.
 */
package com.zalrato.backend;

import org.json.JSONException;

class LoginServices {

    static void register(Backend backend) throws JSONException {
    }
}
