/*
 * Holds the state of one login in instance fields: register code, two tokens, an email, the
 * service response and the confirmation. Static helpers read and write app-wide settings through
 * DEUserPreferences under fixed key strings. The default car and default gate are stored as JSON
 * text written by their save() and rebuilt with load(). An empty stored string yields a freshly
 * built object. Whether a trip is active is derived from the stored trip id, and resetDefaults
 * overwrites the car, the gate and the arriving flag together.
 */
package com.zalrato.parents.models;

import android.content.Context;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;

import org.json.JSONObject;

public final class DELogin {

    /**
     * Public preference keys, so other classes can read or write the same stored entries directly.
     */
    public final static String TRIP_ID = "tripId";
    public final static String DEFAULT_GATE = "defaultGate";
    public final static String DEFAULT_CAR = "defaultCar";
    public final static String MULTI_LOGIN = "multiLogin";
    public final static String LAYOUT_THEME = "layoutTheme";
    public final static String SCHEMA_NAME = "schemaName";
    public final static String ID_SCHEMA_MAPPING = "idSchemaMapping";
    /**
     * Private keys, reachable only through this class's static accessors.
     */
    private final static String ENABLE_TIMELINE = "EnableTimeline";
    private final static String ENABLE_SPLASH_TEXT = "EnableSplashText";
    private final static String SPLASH_URL = "SplashURL";
    private final static String SPLASH_IMAGE_ID = "SplashImageId";
    private final static String ARRIVING_ENABLED = "arrivingEnabled";
    private final static String FINANCIAL_MURALFEED = "financialMuralFeed";
    /**
     * These start as empty strings rather than null, so isTestUser() can call equals on
     * registerCode unless setRegisterCode was given null.
     */
    private String registerCode = "";
    private String googleToken = "";
    private String googleEmail = "";

    private DEServiceResponse response;
    private DEConfirmation confirmation = null;

    public final String getRegisterCode() {
        return this.registerCode;
    }

    public final void setRegisterCode(final String value) {
        this.registerCode = value;
    }

    public final DEConfirmation getConfirmation() {
        return this.confirmation;
    }

    public final void setConfirmation(final DEConfirmation value) {
        this.confirmation = value;
    }

    /**
     * The label depends only on the static white-label check, not on any instance state.
     */
    public final static String getDeviceType() {
        if (DEWhiteLabelFactory.isCustomBundleApp())
            return "CstAndroid";
        else
            return "FB-Android";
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
     * Returns a boxed Boolean by testing this instance's register code against the fixed test
     * code.
     */
    public Boolean isTestUser() {
        return isTestUser(registerCode);
    }

    /**
     * The argument must not be null, since equals is called on it; the match is exact and
     * case-sensitive.
     */
    public static Boolean isTestUser(String registerCode) {
        return registerCode.equals(getTestUserRegisterCode());
    }

    /**
     * Each flag accessor reads or writes a single key; when a key was never written, the result is
     * whatever DEUserPreferences returns for a missing entry.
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

    public static void setIsMultipleLogin(Context context, final boolean value) {
        DEUserPreferences.setBoolean(context, MULTI_LOGIN, value);
    }

    public static void setLayoutTheme(Context context, final String layoutTheme) {
        DEUserPreferences.setString(context, LAYOUT_THEME, layoutTheme);
    }

    public static String getLayoutTheme(Context context) {
        return DEUserPreferences.getString(context, LAYOUT_THEME);
    }

    public static boolean isMultipleLogin(Context context) {
        return DEUserPreferences.getBoolean(context, MULTI_LOGIN);
    }

    /**
     * One fixed code that both isTestUser overloads compare against.
     */
    public static String getTestUserRegisterCode() {
        return "FXF1917";
    }

    public static void setSchemaName(Context context, String schemaName) {
        DEUserPreferences.setString(context, SCHEMA_NAME, schemaName);
    }

    public static String getSchemaName(Context context) {
        return DEUserPreferences.getString(context, SCHEMA_NAME);
    }

    /**
     * The schema mapping is stored as an int under ID_SCHEMA_MAPPING, next to the schema name
     * string.
     */
    public static void setIdSchemaMapping(Context context, int idSchemaMapping) {
        DEUserPreferences.setInt(context, ID_SCHEMA_MAPPING, idSchemaMapping);
    }

    public static int getIdSchemaMapping(Context context) {
        return DEUserPreferences.getInt(context, ID_SCHEMA_MAPPING);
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
     * A trip counts as active only when the stored id is positive: 42 reads as active, while 0 or
     * any negative value reads as inactive, so setTripId(context, 0) ends it for this check.
     */
    public static boolean isTripActive(Context context) {
        return DEUserPreferences.getInt(context, TRIP_ID) > 0;
    }

    public static DECarData getDefaultCar(Context context) {
        try {
            String fullJSON = DEUserPreferences.getString(context, DEFAULT_CAR);
            // An empty string means nothing was saved, so a new DECarData is returned without
            // parsing; new JSONObject("") would throw.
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
     * On any exception, including a null carData, the stored value stays unchanged and the error
     * is only printed.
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
            // Same pattern as getDefaultCar: empty text gives a new DEGateData, and a parse or
            // load failure gives null.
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
     * Mirrors setDefaultCar under the DEFAULT_GATE key.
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
     * Writes the JSON of newly constructed objects rather than removing the keys, so later reads
     * parse that JSON instead of taking the empty-string branch.
     */
    public static void resetDefaults(Context context) {
        setDefaultGate(context, new DEGateData());
        setDefaultCar(context, new DECarData());
        setArrivingEnabled(context,false);
    }

    /**
     * Held only on this instance; unlike the static settings, it is not written to preferences.
     */
    public void setGoogleEmail(String value) {
        this.googleEmail = value;
    }

    public String getGoogleEmail() {
        return googleEmail;
    }
}
