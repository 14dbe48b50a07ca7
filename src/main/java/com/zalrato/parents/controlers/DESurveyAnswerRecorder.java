/*
 * Posts the answers of one survey document to the survey service's "setAnswer" operation, at a
 * service address this class overrides. On success it flags the document as answered, so the
 * caller's document reflects the posted state.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DESurveyDocument;

import org.json.JSONObject;

public class DESurveyAnswerRecorder extends DEServiceCaller {
    public static final int POST_TEXT = 1;

    private final DESurveyDocument document;

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        // The request carries the register code, the document's survey and post ids, and its
        // answers array as they are when the request is built.
        JSONObject result = new JSONObject();
        result.put("registerCode", getRegisterCode());
        result.put("idSurveyDocument", document.getIdSurveyDocument());
        result.put("idPost", document.getIdPost());
        result.put("answers", document.getAnswersArray());
        return result;
    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject data) throws Exception {
        if (response.isResponseOk())
            document.setIsAnswerPosted(true);
    }

    @Override
    protected String getServiceAddress() {
        return "https://gateway.example/services/survey/surveyService.php";
    }

    public DESurveyAnswerRecorder(Activity activity, DESurveyDocument document) {
        super(activity, "surveyService", "setAnswer");
        this.document = document;
    }
}
