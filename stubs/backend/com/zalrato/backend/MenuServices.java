/*
 * Part of the stand-in for the school's backend (see Backend): the menu services.
 * The store's "mainMenu" holds one menu record per account (by its registerCode): the counts that
 * no read mark tells, flags, authorizations and popups the main menu shows; the unread messages,
 * events, posts and documents are counted from the store on each call. "schoolImages" holds the school images
 * (file name -> base64 bytes), served as files.
 */
package com.zalrato.backend;

import com.zalrato.backend.Backend.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Iterator;

class MenuServices {

    static void register(Backend backend) throws JSONException {
        JSONObject images = backend.store().optJSONObject("schoolImages");
        if (images != null) {
            for (Iterator<String> names = images.keys(); names.hasNext(); ) {
                String name = names.next();
                backend.files().put(name, Base64.getDecoder().decode(images.getString(name)));
            }
        }
        backend.register("responsible", "getMainMenuUpdates", MenuServices::getMainMenuUpdates);
        backend.register("loginEmailService", "getSchoolsFromRegisterCode", MenuServices::getSchoolsFromRegisterCode);
        backend.register("consentFormService", "setConsentFormStateByUser", MenuServices::setConsentFormStateByUser);
    }

    /** The menu of the caller's account; keeps the device's push token. */
    static Object getMainMenuUpdates(Call call) throws Exception {
        JSONObject user = call.user();
        String token = call.parameters.optString("pushDeviceToken");
        JSONArray tokens = Backend.list(user, "pushDeviceTokens");
        if (!token.isEmpty() && !tokens.toString().contains(JSONObject.quote(token))) {
            tokens.put(token);
        }
        JSONObject menu = new JSONObject(menu(call, user).toString());
        menu.remove("registerCode");
        // what is unread for the caller, counted from the read marks that the app's screens set
        menu.put("calendarCount", CalendarServices.unread(call, user));
        menu.put("diaryCount", menu.optInt("diaryCount"));
        menu.put("notificationCount", MessageServices.unread(call, user));
        menu.put("timelineCount", FeedServices.unread(call, user));
        menu.put("unreadDocuments", DataServices.unreadDocuments(call, user));
        menu.put("idSchoolImage", menu.optInt("idSchoolImage"));
        menu.put("layoutTheme", user.optString("layoutTheme", "default"));
        if (menu.has("schoolImage")) {
            menu.put("schoolMediaURL", call.fileURL(menu.getString("schoolImage")));
            menu.remove("schoolImage");
        }
        // the caller's trips still running (kept by the arriving services)
        JSONArray activeTrip = new JSONArray();
        JSONArray trips = call.list("trips");
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            if (trip.optInt("idResponsible") == user.optInt("idResponsible") && trip.optBoolean("active")) {
                activeTrip.put(new JSONObject().put("idTrip", trip.getInt("idTrip")));
            }
        }
        menu.put("activeTrip", activeTrip);
        menu.put("confirmedEvents", CalendarServices.confirmedEvents(call, user));
        // the days since the user first saw the consent form without accepting it
        if (menu.has("consentFormFirstView")) {
            menu.put("consentFormDaysOfFirstView", ChronoUnit.DAYS.between(LocalDate.parse(menu.getString("consentFormFirstView")), LocalDate.now()));
            menu.remove("consentFormFirstView");
        }
        return menu;
    }

    /** The schools the caller's e-mail login reaches (only its own school without one). */
    static Object getSchoolsFromRegisterCode(Call call) throws Exception {
        JSONObject user = call.user();
        JSONArray users = call.list("users");
        JSONArray schools = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            JSONObject account = users.getJSONObject(i);
            boolean sameLogin = !user.optString("email").isEmpty() && user.optString("email").equalsIgnoreCase(account.optString("email"));
            if (account == user || sameLogin) {
                schools.put(new JSONObject()
                        .put("name", account.optString("schoolName", account.optString("schemaName")))
                        .put("registerCode", account.optString("registerCode"))
                        .put("schemaName", account.optString("schemaName")));
            }
        }
        return schools;
    }

    /** Accepting clears the consent request; not accepting starts the days counted from the first view. */
    static Object setConsentFormStateByUser(Call call) throws Exception {
        JSONObject menu = menu(call, call.user());
        if (call.parameters.optBoolean("accepted")) {
            menu.put("consentFormUserState", "ACCEPTED");
            menu.remove("consentFormFirstView");
        } else if (!menu.has("consentFormFirstView")) {
            menu.put("consentFormFirstView", LocalDate.now().toString());
        }
        return new JSONObject();
    }

    /** Saving the data that the account's update request asks for (a student's or its own) ends the request. */
    static void dataSaved(Call call, JSONObject user, boolean student) throws JSONException {
        JSONObject menu = menu(call, user);
        if (student == menu.optString("dataUpdateType").equals("student")) {
            menu.remove("isContactDataUpdateRequired");
        }
    }

    /** The menu record of an account, created empty when absent. */
    private static JSONObject menu(Call call, JSONObject user) throws JSONException {
        JSONObject menu = Backend.find(call.list("mainMenu"), "registerCode", user.optString("registerCode"));
        if (menu == null) {
            menu = new JSONObject().put("registerCode", user.optString("registerCode"));
            call.list("mainMenu").put(menu);
        }
        return menu;
    }
}
