/*
 * Downloads a notification message's attachment from the message's media URL into the given file,
 * using the file-getting caller base. The request carries the register code and the message's
 * media id. This class reads nothing from the reply.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCallerFileGet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DENotificationMessage;

import java.io.File;

import org.json.JSONObject;

public class DENotificationAttachmentLoader extends DEServiceCallerFileGet {

    private final DENotificationMessage message;

    public DENotificationMessage getMessage() {
        return message;
    }

    /**
     * message must be non-null, because its media URL is read in the super call before the field
     * is set.
     */
    public DENotificationAttachmentLoader(Activity activity, DENotificationMessage message, File file) {
        super(activity, message.getMediaURL(), file);
        this.message = message;
    }

    /**
     * Overwrites the inherited serviceResponse with a new DEServiceResponse built from true.
     */
    public void setResponseToOK() {
        serviceResponse = new DEServiceResponse(true);
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject json = new JSONObject();
        json.put("registerCode", getRegisterCode());
        json.put("idMedia", message.getIdMedia());
        return json;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject responseJSON) throws Exception {

    }

}
