package com.zalrato.parents.models;

import android.app.Activity;

import com.zalrato.common.services.DEServiceResponse;

/**
 * The contact list as DENotificationContactLoader fills it, with the response of that call.
 */
public class DENotificationContacts extends DENotificationMessageContacts {

    private DEServiceResponse serviceResponse = new DEServiceResponse(true);

    public DENotificationContacts(Activity activity) {
        super(activity);
    }

    public DEServiceResponse getServiceResponse() {
        return serviceResponse;
    }

    public void setServiceResponse(DEServiceResponse serviceResponse) {
        this.serviceResponse = serviceResponse;
    }
}
