/*
 * Part of the stand-in for the school's backend (see Backend): the message services.
 */
package com.zalrato.backend;

import org.json.JSONException;

class MessageServices {

    static void register(Backend backend) throws JSONException {
    }
}
