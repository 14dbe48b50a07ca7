/*
 * Fetches contract data through "getContractData" and loads the "data" object into an enrollment
 * model. A caller may hand in its own model with setEnrollment before the call so the result lands
 * there.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEEnrollment;

import org.json.JSONObject;

public class DEEnrollmentLoader extends DEServiceCaller {

    private DEEnrollment enrollment = new DEEnrollment();

    public DEEnrollmentLoader(Activity activity) {
        super(activity, "responsible", "getContractData");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject inputPar = new JSONObject();

        inputPar.put("registerCode", getRegisterCode());
        return inputPar;
    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception {

        // Recorded before the success check, so a failed call still leaves its response on the
        // model while the loaded fields stay as they were.
        enrollment.setServiceResponse(response);

        if (response.isResponseOk()) {

            JSONObject jsonEnrollment = fullResponse.getJSONObject("data");

            enrollment.load(jsonEnrollment);

        }
    }

    public final DEEnrollment getEnrollment() {
        return enrollment;
    }

    public final void setEnrollment(DEEnrollment enrollment) {
        this.enrollment = enrollment;
    }

}
