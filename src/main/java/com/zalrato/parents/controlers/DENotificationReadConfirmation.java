/*
 * Tells the "confirmReadNotificationsV2" operation that a contact's notifications have been read
 * up to a given notification id. setContact and setIdNotification must be called before executing.
 * The request carries the contact's student id, its channel id and that last id. The reply is not
 * read.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DENotificationContact;

import org.json.JSONObject;

public class DENotificationReadConfirmation extends DEServiceCaller {

    /**
     * Null until setContact is called. Building the parameters without it throws a
     * NullPointerException.
     */
    private DENotificationContact contact;
    private Integer idNotification;

    public DENotificationReadConfirmation(Activity activity) {
        super(activity, "responsible", "confirmReadNotificationsV2");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject json = new JSONObject();
        json.put("registerCode", getRegisterCode());
        json.put("forStudentId", contact.getIdContact());
        json.put("forChannelId", contact.getIdNotificationChannel());
        // If the id is null, org.json's put removes the key, so "idLastNotification" is left out
        // of the request.
        json.put("idLastNotification", idNotification);
        return json;
    }

    public final void setContact(DENotificationContact contact) {
        this.contact = contact;
    }

    public final void setIdNotification(Integer idNotification) {
        this.idNotification = idNotification;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject responseJSON) throws Exception {

    }
}
