/*
 * Part of the stand-in for the school's backend (see Backend): the feed services.
 */
package com.zalrato.backend;

import org.json.JSONException;

class FeedServices {

    static void register(Backend backend) throws JSONException {
    }
}
