package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEKinshipList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class loads the list of kinship names
 */
public class DEKinshipLoader extends DEServiceCaller {

    /**
     * Kept final and filled in place, so references from getKinshipList see the loaded data.
     */
    private final DEKinshipList kinshipList = new DEKinshipList();

    public DEKinshipLoader(Activity activity) {
        super(activity, "responsible", "getKinshipNames");
    }

    /**
     * Create a JSONObject with the parameters used for the service
     *
     * @return
     * @throws Exception
     */
    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject inputPar = new JSONObject();

        inputPar.put("registerCode", getRegisterCode());

        return inputPar;
    }

    /**
     * Parse the data from the service response and load it into the model hierarchy
     *
     * @param response
     * @param fullResponse
     */
    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception {
        // The response is stored on the list first so its status can be checked even when loading
        // is skipped.
        kinshipList.setServiceResponse(response);
        if (response.isResponseOk()) {

            // A successful reply must carry "data" as an array, or this throws.
            JSONArray jsonKinships = fullResponse.getJSONArray("data");

            kinshipList.load(jsonKinships);

        }
    }

    public final DEKinshipList getKinshipList() {
        return kinshipList;
    }
}
