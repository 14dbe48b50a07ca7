/*
 * Asks the server to send the contract by email to the address held in the DEEmail, and keeps the
 * reply for the caller to check.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEEmail;

import org.json.JSONObject;

public class DEEnrollmentEmail extends DEServiceCaller {

    private DEEmail email = new DEEmail();
    /**
     * Starts as a response built with false so getResponse never returns null before the call
     * ends; onServiceFinished replaces it with whatever arrives, successful or not.
     */
    private DEServiceResponse response = new DEServiceResponse(false);

    public DEEnrollmentEmail(Activity activity) {
        super(activity, "responsible", "sendContractEmail");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject inputPar = new JSONObject();

        inputPar.put("registerCode", getRegisterCode());

        // The address is read when the request is built, so setEmail has to come before the call.
        inputPar.put("email", email.getEmailAddress());

        return inputPar;
    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception {
        this.response = response;
    }

    public final void setEmail(DEEmail email) {
        this.email = email;
    }

    public final DEEmail getEmail() {
        return email;
    }

    public final DEServiceResponse getResponse() {
        return response;
    }
}
