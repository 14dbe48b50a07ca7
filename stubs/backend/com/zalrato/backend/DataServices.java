/*
 * Part of the stand-in for the school's backend (see Backend): the data services of class
 * "responsible" (kinship, student and responsible data, documents, health, medicines).
 */
package com.zalrato.backend;

import org.json.JSONException;

class DataServices {

    static void register(Backend backend) throws JSONException {
        backend.register("responsible", "getKinshipNames", call -> {
            call.user();
            return call.list("kinships");
        });
    }
}
