/*
 * Fetches a responsible's record by sending the register code to the "responsible" service's
 * "getResponsibleData" operation. The result fills the one DEResponsible this loader owns, which
 * callers read through getResponsible.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEResponsible;

import org.json.JSONObject;

public class DEResponsibleDataLoader extends DEServiceCaller {

    private final DEResponsible responsible = new DEResponsible();

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject result = new JSONObject();
        result.put("registerCode", getRegisterCode());
        return result;
    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject data) throws Exception {
        // Stored before the status check, so a failed call still leaves its response on the model
        // for callers to inspect.
        getResponsible().setServiceResponse(response);
        if (response.isResponseOk()) {
            getResponsible().load(data.getJSONObject("data"));
        }
    }

    public DEResponsibleDataLoader(Activity activity) {
        super(activity, "responsible", "getResponsibleData");
    }

    public final DEResponsible getResponsible() {
        return responsible;
    }
}
