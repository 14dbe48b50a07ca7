package com.zalrato.common.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.Timestamp;

/**
 * Reads a JSONObject without failing on absent keys: an absent key gives "", 0, false, an empty
 * array or object, or a null timestamp.
 */
public class JSONSafe {

    private final JSONObject jsonObject;

    public JSONSafe(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public boolean has(String key) {
        return jsonObject.has(key);
    }

    /**
     * A JSON null comes back as the text "null".
     */
    public String getString(String key) throws JSONException {
        return jsonObject.has(key) ? jsonObject.getString(key) : "";
    }

    public boolean getBoolean(String key) throws JSONException {
        return jsonObject.has(key) && !jsonObject.isNull(key) && jsonObject.getBoolean(key);
    }

    public int getInt(String key) throws JSONException {
        return (jsonObject.has(key) && !jsonObject.isNull(key)) ? jsonObject.getInt(key) : 0;
    }

    public double getDouble(String key) throws JSONException {
        return (jsonObject.has(key) && !jsonObject.isNull(key)) ? jsonObject.getDouble(key) : 0;
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        return (jsonObject.has(key) && !jsonObject.isNull(key)) ? jsonObject.getJSONArray(key) : new JSONArray();
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        return (jsonObject.has(key) && !jsonObject.isNull(key)) ? jsonObject.getJSONObject(key) : new JSONObject();
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss[.f]" (a "T" between date and time is accepted); null when the
     * key is absent, null or not a timestamp.
     */
    public Timestamp getTimestamp(String key) throws JSONException {
        if (!jsonObject.has(key) || jsonObject.isNull(key)) return null;
        try {
            return Timestamp.valueOf(jsonObject.getString(key).replace('T', ' '));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
