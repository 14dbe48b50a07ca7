/*
 * Serializable holder for an email-and-password login or password-recovery request: email,
 * password, register code, two tokens, plus the service response and confirmation filled in after
 * a call. Its static helpers repeat those in DELogin with identical key strings, so both classes
 * read and write the same preference entries for the flags, the splash URL, the trip id and the
 * default car and gate JSON. Java serialization also writes the response and confirmation fields,
 * so it succeeds only if those objects are Serializable or null.
 */
package com.zalrato.parents.models;

import android.content.Context;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceResponse;

import java.io.Serializable;

import org.json.JSONObject;

public final class DELoginEmailForgotPassword implements Serializable {

    /**
     * These key strings equal DELogin's, so a value written through either class is seen by the
     * other; changing one copy without the other would split the stored data.
     */
    public final static String TRIP_ID = "tripId";
    public final static String DEFAULT_GATE = "defaultGate";
    public final static String DEFAULT_CAR = "defaultCar";
    private final static String ENABLE_TIMELINE = "EnableTimeline";
    private final static String ENABLE_SPLASH_TEXT = "EnableSplashText";
    private final static String SPLASH_URL = "SplashURL";
    private final static String SPLASH_IMAGE_ID = "SplashImageId";
    private final static String ARRIVING_ENABLED = "arrivingEnabled";
    private final static String FINANCIAL_MURALFEED = "financialMuralFeed";

    /**
     * Every string field starts empty rather than null.
     */
    private String email = "";
    private String password = "";
    private String registerCode = "";
    /**
     * The field name keeps its capitalized form, matching getDEToken and setDEToken.
     */
    private String DEToken = "";
    private String googleToken = "";

    private DEServiceResponse response;
    private DEConfirmation confirmation = null;

    public String getEmail() {
        return email;
    }

    public void setEmail(final String value) {
        email = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String value) {
        password = value;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(final String value) {
        this.registerCode = value;
    }

    public String getDEToken() {
        return DEToken;
    }

    public void setDEToken(final String value) {
        this.DEToken = value;
    }

    public final DEConfirmation getConfirmation() {
        return this.confirmation;
    }

    public final void setConfirmation(final DEConfirmation value) {
        this.confirmation = value;
    }


    public String getGoogleToken() {
        return this.googleToken;
    }

    public void setGoogleToken(final String value) {
        this.googleToken = value;
    }


    public final DEServiceResponse getServiceResponse() {
        return this.response;
    }

    public final void setServiceResponse(final DEServiceResponse value) {
        this.response = value;
    }


    /**
     * Returns the same code as DELogin.getTestUserRegisterCode; this class has no isTestUser of
     * its own.
     */
    public static String getTestUserRegisterCode() {
        return "FXF1917";
    }

    /**
     * The flag accessors each map straight onto one DEUserPreferences key, exactly as in DELogin.
     */
    public static boolean isTimelineEnabled(Context context) {
        return DEUserPreferences.getBoolean(context, ENABLE_TIMELINE);
    }

    public static boolean isSplashTextEnabled(Context context) {
        return DEUserPreferences.getBoolean(context, ENABLE_SPLASH_TEXT);
    }

    public static void setTimelineEnabled(Context context, boolean value) {
        DEUserPreferences.setBoolean(context, ENABLE_TIMELINE, value);
    }

    public static void setSplashTextEnabled(Context context, boolean value) {
        DEUserPreferences.setBoolean(context, ENABLE_SPLASH_TEXT, value);
    }

    public static String getSplashURL(Context context) {
        return DEUserPreferences.getString(context, SPLASH_URL);
    }

    public static void setSplashURL(Context context, String url) {
        DEUserPreferences.setString(context, SPLASH_URL, url);
    }

    public static void setArrivingEnabled(Context context, boolean isEnabled) {
        DEUserPreferences.setBoolean(context, ARRIVING_ENABLED, isEnabled);
    }

    public static boolean isArrivingEnabled(Context context) {
        return DEUserPreferences.getBoolean(context, ARRIVING_ENABLED);
    }

    public static void setFinancialMuralFeed(Context context, boolean isEnabled) {
        DEUserPreferences.setBoolean(context, FINANCIAL_MURALFEED, isEnabled);
    }

    public static boolean isFinancialMuralFeedEnabled(Context context) {
        return DEUserPreferences.getBoolean(context, FINANCIAL_MURALFEED);
    }

    public static void setTripId(Context context, int value) {
        DEUserPreferences.setInt(context, TRIP_ID, value);
    }

    public static int getTripId(Context context) {
        return DEUserPreferences.getInt(context, TRIP_ID);
    }

    /**
     * Active only for a positive stored id; 0 or a negative id reads as no trip.
     */
    public static boolean isTripActive(Context context) {
        return DEUserPreferences.getInt(context, TRIP_ID) > 0;
    }

    public static DECarData getDefaultCar(Context context) {
        try {
            // Stored JSON text; an empty string gives a new DECarData, and a parse or load failure
            // is printed and leads to the null return below.
            String fullJSON = DEUserPreferences.getString(context, DEFAULT_CAR);
            if (fullJSON.isEmpty())
                return new DECarData();
            else {
                DECarData carData = new DECarData();
                carData.load(new JSONObject(fullJSON));
                return carData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Saves the car as JSON text; on failure the previous value stays stored and the error is only
     * printed.
     */
    public static void setDefaultCar(Context context, DECarData carData) {
        try {
            DEUserPreferences.setString(
                    context, DEFAULT_CAR, carData.save().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DEGateData getDefaultGate(Context context) {
        try {
            // Same flow as getDefaultCar, under DEFAULT_GATE.
            String fullJSON = DEUserPreferences.getString(context, DEFAULT_GATE);
            if (fullJSON.isEmpty())
                return new DEGateData();
            else {
                DEGateData gateData = new DEGateData();
                gateData.load(new JSONObject(fullJSON));
                return gateData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Saves the gate as JSON text, leaving the old value in place if save() or the write throws.
     */
    public static void setDefaultGate(Context context, DEGateData gateData) {
        try {
            DEUserPreferences.setString(
                    context, DEFAULT_GATE, gateData.save().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the car and gate with the JSON of new objects and clears the arriving flag,
     * affecting the entries shared with DELogin.
     */
    public static void resetDefaults(Context context) {
        setDefaultGate(context, new DEGateData());
        setDefaultCar(context, new DECarData());
        setArrivingEnabled(context,false);
    }

}
