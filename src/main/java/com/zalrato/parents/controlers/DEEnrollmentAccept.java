/*
 * Sends an "acceptContract" request for one document and, when the server accepts it, follows up
 * with a confirmation post. The document id must be set through setIdDocument before the request
 * is built, because the parameters are read from the held enrollment.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEConfirmation;
import com.zalrato.parents.models.DEEnrollment;

import org.json.JSONObject;

public class DEEnrollmentAccept extends DEServiceCaller {

    private final DEEnrollment enrollment = new DEEnrollment();

    public DEEnrollmentAccept(Activity activity) {
        super(activity, "responsible", "acceptContract");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject inputPar = new JSONObject();

        inputPar.put("registerCode", getRegisterCode());

        inputPar.put("idDocument", enrollment.getIdDocument());

        return inputPar;
    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception {

        // The response is stored before the success check, so a failed call still leaves its
        // outcome on the model returned by getEnrollment.
        enrollment.setServiceResponse(response);

        if ( response.isResponseOk() ) {
            // se deu certo, envia a confirmation marcando a matrícula como confirmada
            DEConfirmation conf = new DEConfirmation(activity);
            // The confirmation is sent only on success, with this flag set to false, and is posted
            // through the same activity.
            conf.setConfirmEnrollment(false);
            conf.doPost(activity);
        }

    }

    public final void setIdDocument(Integer idDocument) {
        enrollment.setIdDocument(idDocument);
    }

    public final DEEnrollment getEnrollment() {
        return enrollment;
    }
}
