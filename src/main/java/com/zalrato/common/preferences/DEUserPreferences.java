/*
 * Reads and writes the user's settings in one private preferences file through typed helpers, and
 * each write is committed before the method returns. Named accessors wrap fixed keys. The
 * messaging token keeps its previous value when it changes, and the school list is stored as a
 * JSON string. clear wipes every key of the file, including the JWT that DEConnectionManager
 * stores here through setString.
 */
package com.zalrato.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrato.common.models.School;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's settings, kept in the app's private SharedPreferences. Absent strings read as "",
 * absent numbers as 0 and absent flags as false.
 */
public final class DEUserPreferences {

    private static final String PREFERENCES_NAME      = "DEUserPreferences";

    /**
     * The public keys are meant for other classes to pass to the generic getters and setters; the
     * private ones are reached only through the named accessors.
     */
    public static final String PREF_REGISTER_CODE     = "registerCode";
    private static final String PREF_TOKEN            = "messagingToken";
    public static final String PREF_OLD_TOKEN         = "oldMessagingToken";
    private static final String PREF_SCHOOL_NAME      = "schoolName";
    private static final String PREF_SCHOOLS          = "schools";
    private static final String PREF_PASSWORD         = "password";
    private static final String PREF_NO_COMMIT        = "noCommit";
    private static final String PREF_REQUEST_TYPE     = "requestType";
    // Written by DELogin.setIdSchemaMapping
    private static final String PREF_ID_SCHEMA        = "idSchemaMapping";

    /**
     * Opened on each call; Android hands back the same cached instance for a name within the
     * process.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        // commit, unlike apply, writes to storage before returning, so the caller waits on disk
        // I/O.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void setInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static String getRegisterCode(Context context) {
        return getString(context, PREF_REGISTER_CODE);
    }

    public static void setRegisterCode(Context context, String registerCode) {
        setString(context, PREF_REGISTER_CODE, registerCode);
    }

    /**
     * Null while no token was ever stored.
     */
    public static String getMessagingToken(Context context) {
        // Uses null as the default, where getString would turn an absent token into "".
        return getPreferences(context).getString(PREF_TOKEN, null);
    }

    public static String getOldMessagingToken(Context context) {
        return getPreferences(context).getString(PREF_OLD_TOKEN, null);
    }

    /**
     * A token that differs from the stored one moves the stored one to PREF_OLD_TOKEN, so the
     * next login can ask the server to remove it.
     */
    public static void setMessagingToken(Context context, String token) {
        String currentToken = getMessagingToken(context);
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Stored "A" with new "B" makes the old token "A" and the token "B". A repeated "A", or no
        // stored token, leaves any earlier old token as it was. Both writes go in one commit.
        if (currentToken != null && !currentToken.isEmpty() && !currentToken.equals(token)) {
            editor.putString(PREF_OLD_TOKEN, currentToken);
        }
        editor.putString(PREF_TOKEN, token).commit();
    }

    public static void setSchoolName(Context context, String schoolName) {
        setString(context, PREF_SCHOOL_NAME, schoolName);
    }

    /**
     * A short hash of the current school's name, so each school's files get their own names.
     */
    public static String getSchoolHash(Context context) {
        // hashCode can be negative; toHexString prints its unsigned form, so the result is one to
        // eight hex digits with no sign. Two names with the same hash share file names.
        return Integer.toHexString(getString(context, PREF_SCHOOL_NAME).hashCode());
    }

    public static int getIdSchema(Context context) {
        // Read as an int, so the value must have been stored with setInt; a string under this key
        // makes getInt throw ClassCastException.
        return getInt(context, PREF_ID_SCHEMA);
    }

    public static String getPassword(Context context) {
        return getString(context, PREF_PASSWORD);
    }

    public static void setNoCommit(Context context, boolean noCommit) {
        setBoolean(context, PREF_NO_COMMIT, noCommit);
    }

    public static void setRequestType(Context context, String requestType) {
        setString(context, PREF_REQUEST_TYPE, requestType);
    }

    /**
     * The schools of a multiple login, kept as a JSON array of {name, registerCode, schemaName}.
     */
    public static List<School> getSchools(Context context) throws JSONException {
        List<School> schools = new ArrayList<School>();
        String schoolsJSON = getString(context, PREF_SCHOOLS);
        // An unset list gives an empty result; malformed JSON or a missing field throws
        // JSONException to the caller.
        if (!schoolsJSON.isEmpty()) {
            JSONArray jsonArray = new JSONArray(schoolsJSON);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonSchool = jsonArray.getJSONObject(i);
                // These field names must match the ones setSchools writes.
                schools.add(new School(jsonSchool.getString("name"), jsonSchool.getString("registerCode"), jsonSchool.getString("schemaName")));
            }
        }
        return schools;
    }

    public static void setSchools(Context context, List<School> schools) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (School school : schools) {
            JSONObject jsonSchool = new JSONObject();
            jsonSchool.put("name", school.getName());
            jsonSchool.put("registerCode", school.getRegisterCode());
            jsonSchool.put("schemaName", school.getSchemaName());
            jsonArray.put(jsonSchool);
        }
        // Replaces the whole stored list; an empty list is stored as "[]" and reads back as empty.
        setString(context, PREF_SCHOOLS, jsonArray.toString());
    }

    public static void clear(Context context) {
        getPreferences(context).edit().clear().commit();
    }
}
