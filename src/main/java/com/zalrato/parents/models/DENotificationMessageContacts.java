/*
 * Holds DENotificationContact entries read from a JSON array and written back as one. load empties
 * the list and refills it in array order, save writes each contact in list order, and findByName
 * scans the same list. getList returns that field itself, so changes made through it show up in
 * later saves and lookups.
 */
package com.zalrato.parents.models;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The channels the user can write to, read from and written to a JSON array.
 */
public class DENotificationMessageContacts {

    protected final Context context;
    private final ArrayList<DENotificationContact> list = new ArrayList<>();

    public DENotificationMessageContacts(Context context) {
        this.context = context;
    }

    public void load(JSONArray jsonArray) throws Exception {
        // Clearing first makes a second load replace the contacts instead of appending; if an
        // element fails to load, the contacts read before it stay in the list.
        list.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            DENotificationContact contact = new DENotificationContact();
            contact.load(jsonArray.getJSONObject(i));
            list.add(contact);
        }
    }

    public JSONArray save() throws Exception {
        JSONArray jsonArray = new JSONArray();
        for (DENotificationContact contact : list) {
            jsonArray.put(contact.save());
        }
        return jsonArray;
    }

    public ArrayList<DENotificationContact> getList() {
        return list;
    }

    /**
     * The first channel with this name, or null.
     */
    public DENotificationContact findByName(String name) {
        for (DENotificationContact contact : list) {
            // The scan stops at the first equal name, so a later contact with the same name is
            // never returned.
            if (contact.getName().equals(name)) {
                return contact;
            }
        }
        return null;
    }
}
