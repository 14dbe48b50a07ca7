package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.logger.DELogger;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service call described where it is made: fillServiceParameters sets the address, class,
 * method and parameters each time the call runs, and the answer goes to onResponseOk (the whole
 * response) or onResponseError.
 */
public abstract class DEServiceGenericParents extends DEServiceCaller {

    protected String serviceAddress;
    protected JSONObject serviceParameters = new JSONObject();

    public DEServiceGenericParents(Activity activity) {
        super(activity, null, null);
    }

    public abstract void fillServiceParameters() throws JSONException;

    public abstract void onResponseOk(JSONObject fullResponse) throws Exception;

    /**
     * Only logs the error; subclasses show it as they see fit.
     */
    public void onResponseError(DEServiceError error) {
        DELogger.info(getClass().getSimpleName(), "onResponseError", String.valueOf(error));
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        serviceParameters = new JSONObject();
        fillServiceParameters();
        return serviceParameters;
    }

    @Override
    protected String getServiceAddress() {
        return serviceAddress;
    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception {
        if (response.isResponseOk()) {
            onResponseOk(fullResponse);
        } else {
            onResponseError(response.getServiceError());
        }
    }
}
