/*
 * Tells the "responsible" service, through "recordViewDocument", which school document was viewed;
 * the reply is not used.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEDocument;

import org.json.JSONObject;

public class DEDocumentRecordView extends DEServiceCaller {

    DEDocument document;

    /**
     * The document given here is only read when the request is built, so it must not be null by
     * then.
     */
    public DEDocumentRecordView(Activity activity, DEDocument document) {
        super(activity, "responsible", "recordViewDocument");
        this.document = document;
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject inputPar = new JSONObject();

        inputPar.put("registerCode", getRegisterCode());

        inputPar.put("idSchoolDocument", document.getIdSchoolDocument());

        new JSONObject();

        return inputPar;
    }

    /**
     * Nothing is read from the reply, so success and failure look the same to the caller.
     */
    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception {
    }
}
