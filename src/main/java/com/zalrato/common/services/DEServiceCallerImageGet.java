package com.zalrato.common.services;

import android.app.Activity;
import android.util.Base64;

import com.zalrato.common.file.DEImage;

import org.json.JSONObject;

/**
 * A service call that answers an image: the answer's data carries it base64 encoded under the key
 * "image". It arrives in a new DEImage, ready when onServiceFinished runs.
 */
public abstract class DEServiceCallerImageGet extends DEServiceCaller {

    private DEImage image;

    public DEServiceCallerImageGet(Activity activity, String serviceClassName, String serviceMethodName) {
        super(activity, serviceClassName, serviceMethodName);
    }

    public DEServiceCallerImageGet(ServiceCallback callback, Activity activity, String serviceClassName, String serviceMethodName) {
        super(callback, activity, serviceClassName, serviceMethodName);
    }

    /**
     * The parameters' text is not used: the parameters are sent from getInputServiceParameter.
     */
    public DEServiceCallerImageGet(ServiceCallback callback, Activity activity, String serviceClassName, String serviceMethodName, String parameters) {
        super(callback, activity, serviceClassName, serviceMethodName);
    }

    @Override
    JSONObject doRequest() throws Exception {
        JSONObject fullResponse = super.doRequest();
        if ("OK".equals(fullResponse.getString("status"))) {
            byte[] contents = Base64.decode(fullResponse.getJSONObject("data").getString("image"), Base64.DEFAULT);
            this.image = new DEImage(contents);
        }
        return fullResponse;
    }

    public DEImage getImage()               { return this.image;    }

    public void setImage(DEImage image)     { this.image = image;   }
}
