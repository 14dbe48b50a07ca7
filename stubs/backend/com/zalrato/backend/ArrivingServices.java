/*
 * Part of the stand-in for the school's backend (see Backend): the arriving-at-school services
 * (geoLocationService). The store's "gates" holds each school's gates (by schemaName), "cars" the
 * accounts' cars (idResponsible), "arrivingDefaults" each account's default car and gate, and
 * "trips" the trips: active until the arrival, with the locations sent on the way.
 */
package com.zalrato.backend;

import com.zalrato.backend.Backend.BackendError;
import com.zalrato.backend.Backend.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ArrivingServices {

    static void register(Backend backend) throws JSONException {
        backend.register("geoLocationService", "getDefaults", ArrivingServices::getDefaults);
        backend.register("geoLocationService", "setDefaults", ArrivingServices::setDefaults);
        backend.register("geoLocationService", "setCar", ArrivingServices::setCar);
        backend.register("geoLocationService", "removeCar", ArrivingServices::removeCar);
        backend.register("geoLocationService", "startTrip", ArrivingServices::startTrip);
        backend.register("geoLocationService", "sendLocation", ArrivingServices::sendLocation);
        backend.register("geoLocationService", "endTrip", ArrivingServices::endTrip);
    }

    /** The caller's cars, its school's gates and the ids of its default car and gate. */
    static Object getDefaults(Call call) throws Exception {
        JSONObject user = call.user();
        JSONArray cars = new JSONArray();
        JSONArray all = call.list("cars");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("idResponsible") == user.optInt("idResponsible")) {
                cars.put(carData(all.getJSONObject(i)));
            }
        }
        JSONArray gates = new JSONArray();
        all = call.list("gates");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("schemaName").equals(user.optString("schemaName"))) {
                JSONObject gate = new JSONObject(all.getJSONObject(i).toString());
                gate.remove("schemaName");
                gates.put(gate);
            }
        }
        JSONObject defaults = defaults(call, user);
        return new JSONObject().put("cars", cars).put("gates", gates)
                .put("idCar", defaults.optInt("idCar")).put("idGate", defaults.optInt("idGate"));
    }

    /** Keeps the caller's default car and gate; ER56 for a car, ER61 for a gate it cannot use. */
    static Object setDefaults(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject data = call.data();
        car(call, user, data.optInt("idCar"));
        gate(call, user, data.optInt("idGate"));
        defaults(call, user).put("idCar", data.optInt("idCar")).put("idGate", data.optInt("idGate"));
        return new JSONObject();
    }

    /** Adds a car of the caller (idCar 0) or changes one; answers the car. */
    static Object setCar(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject data = call.data();
        JSONObject car = data.optInt("idCar") == 0 ? null : car(call, user, data.optInt("idCar"));
        if (car == null) {
            car = new JSONObject().put("idCar", call.nextId()).put("idResponsible", user.optInt("idResponsible"));
            call.list("cars").put(car);
        }
        car.put("model", data.optString("model")).put("color", data.optString("color")).put("plate", data.optString("plate"));
        return carData(car);
    }

    /** Removes a car of the caller, and drops it as the default. */
    static Object removeCar(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject car = car(call, user, call.data().optInt("idCar"));
        JSONArray cars = call.list("cars");
        for (int i = 0; i < cars.length(); i++) {
            if (cars.get(i) == car) {
                cars.remove(i);
                break;
            }
        }
        JSONObject defaults = defaults(call, user);
        if (defaults.optInt("idCar") == car.optInt("idCar")) {
            defaults.put("idCar", 0);
        }
        return new JSONObject();
    }

    /**
     * Takes up the caller's active trip of that idTrip, or starts one with the car and gate
     * (ER59 while another trip is active).
     */
    static Object startTrip(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject data = call.data();
        JSONObject active = activeTrip(call, user);
        if (active != null && active.optInt("idTrip") == data.optInt("idTrip")) {
            return new JSONObject().put("idTrip", active.getInt("idTrip"));
        }
        if (active != null) {
            throw new BackendError("ER59", "A trip is already active");
        }
        car(call, user, data.optInt("idCar"));
        gate(call, user, data.optInt("idGate"));
        JSONObject trip = new JSONObject().put("idTrip", call.nextId()).put("idResponsible", user.optInt("idResponsible"))
                .put("idCar", data.optInt("idCar")).put("idGate", data.optInt("idGate"))
                .put("active", true).put("arrived", false).put("locations", new JSONArray());
        call.list("trips").put(trip);
        return new JSONObject().put("idTrip", trip.getInt("idTrip"));
    }

    /** Adds a position to the caller's active trip; ER55 when the trip is not active. */
    static Object sendLocation(Call call) throws Exception {
        JSONObject data = call.data();
        JSONObject trip = trip(call, call.user(), data.optInt("idTrip"));
        trip.getJSONArray("locations").put(new JSONObject()
                .put("latitude", data.optDouble("latitude")).put("longitude", data.optDouble("longitude"))
                .put("accuracy", data.optDouble("accuracy")).put("provider", data.optString("provider")));
        return new JSONObject();
    }

    /** The arrival: the caller's active trip ends; ER55 when the trip is not active. */
    static Object endTrip(Call call) throws Exception {
        JSONObject trip = trip(call, call.user(), call.data().optInt("idTrip"));
        trip.put("active", false).put("arrived", true);
        return new JSONObject();
    }

    private static JSONObject carData(JSONObject car) throws JSONException {
        return new JSONObject().put("idCar", car.getInt("idCar")).put("model", car.optString("model"))
                .put("color", car.optString("color")).put("plate", car.optString("plate"));
    }

    private static JSONObject car(Call call, JSONObject user, int idCar) throws Exception {
        JSONObject car = Backend.find(call.list("cars"), "idCar", idCar);
        if (car == null || car.optInt("idResponsible") != user.optInt("idResponsible")) {
            throw new BackendError("ER56", "Invalid car");
        }
        return car;
    }

    private static JSONObject gate(Call call, JSONObject user, int idGate) throws Exception {
        JSONObject gate = Backend.find(call.list("gates"), "idGate", idGate);
        if (gate == null || !gate.optString("schemaName").equals(user.optString("schemaName"))) {
            throw new BackendError("ER61", "Invalid gate");
        }
        return gate;
    }

    private static JSONObject defaults(Call call, JSONObject user) throws JSONException {
        JSONObject defaults = Backend.find(call.list("arrivingDefaults"), "idResponsible", user.optInt("idResponsible"));
        if (defaults == null) {
            defaults = new JSONObject().put("idResponsible", user.optInt("idResponsible")).put("idCar", 0).put("idGate", 0);
            call.list("arrivingDefaults").put(defaults);
        }
        return defaults;
    }

    private static JSONObject activeTrip(Call call, JSONObject user) throws JSONException {
        JSONArray trips = call.list("trips");
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            if (trip.optInt("idResponsible") == user.optInt("idResponsible") && trip.optBoolean("active")) {
                return trip;
            }
        }
        return null;
    }

    private static JSONObject trip(Call call, JSONObject user, int idTrip) throws Exception {
        JSONObject trip = activeTrip(call, user);
        if (trip == null || trip.optInt("idTrip") != idTrip) {
            throw new BackendError("ER55", "The trip is not active");
        }
        return trip;
    }
}
