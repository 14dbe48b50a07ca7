/*
 * Fetches the medicine presentation list from the "getMedicinePresentations" operation of the
 * "responsible" service, sending only the register code. The reply's presentations array is loaded
 * into a single list object that lasts as long as the caller, and getMedicinePresentationList
 * exposes it.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEMedicinePresentationList;

import org.json.JSONObject;

public class DEMedicinePresentationLoader extends DEServiceCaller {

    /**
     * Final and created once, so a screen can hold this reference before the call and read the
     * loaded items after it.
     */
    private final DEMedicinePresentationList medicinePresentationList = new DEMedicinePresentationList();

    public DEMedicinePresentationLoader(Activity activity) {
        super(activity, "responsible", "getMedicinePresentations");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject json = new JSONObject();
        json.put("registerCode", getRegisterCode());
        return json;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject responseJSON) throws Exception {
        // The status is stored first, so a failed call still reports itself through the list. The
        // array, read from data.presentations, is loaded only when the response is OK.
        medicinePresentationList.setServiceResponse(serviceResponse);
        if (serviceResponse.isResponseOk()) {
            medicinePresentationList.load(responseJSON.getJSONObject("data").getJSONArray("presentations"));
        }
    }

    public final DEMedicinePresentationList getMedicinePresentationList() {
        return medicinePresentationList;
    }

}
