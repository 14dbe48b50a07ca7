/*
 * Keeps one channel's messages in a list that load rebuilds from a JSON array and save writes back
 * in the same order. getList hands out the live list, so edits made through it reach the next
 * save.
 */
package com.zalrato.parents.models;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The messages of one notification channel, oldest first, read from and written to a JSON array.
 */
public class DENotificationMessages {

    private final ArrayList<DENotificationMessage> list = new ArrayList<>();

    public void load(JSONArray jsonArray) throws Exception {
        // Clearing first makes load a replacement, not an append.
        list.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            DENotificationMessage message = new DENotificationMessage();
            message.load(jsonArray.getJSONObject(i));
            list.add(message);
        }
    }

    public JSONArray save() throws Exception {
        JSONArray jsonArray = new JSONArray();
        for (DENotificationMessage message : list) {
            jsonArray.put(message.save());
        }
        return jsonArray;
    }

    public ArrayList<DENotificationMessage> getList() {
        return list;
    }
}
