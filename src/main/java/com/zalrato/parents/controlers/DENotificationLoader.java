/*
 * Fetches one contact's notifications. setContact must be called before the call runs, since the
 * input parameters read the student id and the channel id from that contact. The answer's data
 * object is loaded into the single DENotification made in the constructor, which getNotification
 * returns.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DENotification;
import com.zalrato.parents.models.DENotificationContact;

import org.json.JSONObject;

/**
 * Loads the messages of one contact's channel, with the contact list, into a DENotification.
 */
public class DENotificationLoader extends DEServiceCaller {

    private final DENotification notification;
    private DENotificationContact contact;

    public DENotificationLoader(Activity activity) {
        super(activity, "responsible", "getNotificationsV2");
        notification = new DENotification(activity);
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject json = new JSONObject();
        json.put("registerCode", getRegisterCode());
        json.put("forStudentId", contact.getIdContact());
        json.put("forChannelId", contact.getIdNotificationChannel());
        return json;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject responseJSON) throws Exception {
        // Set before the check, so the notification also carries a failed call's response.
        notification.setServiceResponse(serviceResponse);
        if (serviceResponse.isResponseOk()) {
            notification.load(responseJSON.getJSONObject("data"));
        }
    }

    public final DENotification getNotification() {
        return notification;
    }

    public final void setContact(DENotificationContact contact) {
        this.contact = contact;
    }
}
