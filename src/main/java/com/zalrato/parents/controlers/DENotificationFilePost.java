/*
 * Registers a file as a notification message through the "sendNotificationV2" operation. The
 * message is given at construction, and setDestination must be called before executing. The
 * request carries the destination's contact and channel ids, plus the message's mime type, file
 * path and, when present, original file name. The reply's notification id and media URL are
 * written onto the message, and the message's image is marked completed.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.models.DENotificationContact;
import com.zalrato.parents.models.DENotificationMessage;

import org.json.JSONObject;

public class DENotificationFilePost extends DEServiceCaller {

    /**
     * Null until setDestination is called. Building the parameters before that throws a
     * NullPointerException.
     */
    private DENotificationContact destination;
    private final DENotificationMessage message;

    public DENotificationFilePost(Activity activity, DENotificationMessage message) {
        super(activity, "responsible", "sendNotificationV2");
        this.message = message;
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject data = new JSONObject();
        data.put("idStudent", destination.getIdContact());
        data.put("idNotificationChannel", destination.getIdNotificationChannel());
        data.put("mimeType", message.getMimeType());
        data.put("filePath", message.getFilePath());
        final String originalFileName = message.getOriginalFileName();
        // A null or empty name is left out of the request rather than sent blank.
        if (originalFileName != null && !originalFileName.isEmpty()) {
            data.put("originalFileName", originalFileName);
        }
        JSONObject json = new JSONObject();
        json.put("registerCode", getRegisterCode());
        json.put("data", data);
        return json;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject responseJSON) throws Exception {
        // The reply's data object supplies both the new notification id and the media URL stored
        // on the message.
        final JSONObject data = responseJSON.getJSONObject("data");
        message.setIdMessage(data.getInt("idNotification"));
        message.setMediaUrl(data.getString("mediaURL"));
        message.getImage().setServiceStatus(DEServiceStatus.COMPLETED);
    }

    public final void setDestination(DENotificationContact destination) {
        this.destination = destination;
    }
}
