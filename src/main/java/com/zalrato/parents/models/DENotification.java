/*
 * Combines a contact list and a message list read from one JSON object with the arrays "contacts"
 * and "notifications", plus the service response from fetching them. The Context given at
 * construction is kept so that load can build a new contacts object.
 */
package com.zalrato.parents.models;

import android.content.Context;

import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

public class DENotification {

    private DENotificationMessageContacts contacts;
    private DENotificationMessages messageList = new DENotificationMessages();
    private DEServiceResponse serviceResponse;

    /**
     * Kept for load, which needs it to construct DENotificationMessageContacts.
     */
    private Context context = null;

    public DENotification(final Context context) {
        contacts = new DENotificationMessageContacts(context);
        serviceResponse = new DEServiceResponse(true);
        this.context = context;
    }

    /**
     * Builds new contacts and message objects instead of refilling the old ones, so references
     * taken earlier from getContacts or getMessages keep the old data.
     */
    public void load(final JSONObject json) throws Exception {
        contacts = new DENotificationMessageContacts(this.context);
        contacts.load(json.getJSONArray("contacts"));
        messageList = new DENotificationMessages();
        messageList.load(json.getJSONArray("notifications"));
    }

    /**
     * Writes back the same two keys that load reads, so save output can be passed to load again.
     */
    public JSONObject save() throws Exception {
        JSONObject json = new JSONObject();
        json.put("contacts", contacts.save());
        json.put("notifications", messageList.save());
        return json;
    }

    public final DEServiceResponse getServiceResponse() {
        return serviceResponse;
    }

    public final void setServiceResponse(final DEServiceResponse value) {
        this.serviceResponse = value;
    }

    public final DENotificationMessages getMessages() {
        return messageList;
    }

    public final DENotificationMessageContacts getContacts() {
        return contacts;
    }

    public final void setContacts(final DENotificationMessageContacts value) {
        this.contacts = value;
    }
}
