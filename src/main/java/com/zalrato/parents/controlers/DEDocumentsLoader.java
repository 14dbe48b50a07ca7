package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEDocument;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEDocumentsLoader extends DEServiceCaller {

    private final ArrayList<DEDocument> documents = new ArrayList<>();

    public DEDocumentsLoader(Activity activity) {
        super(activity, "responsible", "getDocuments");
    }

    public ArrayList<DEDocument> getDocuments() {
        return documents;
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject postData = new JSONObject();

        postData.put("registerCode", getRegisterCode());

        postData.put("isPDF", true);

        new JSONObject();

        return postData;
    }

    /**
     * Parse the data from the service response and load it into the model hierarchy
     *
     * @param response
     * @param fullResponse
     */
    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception {
        // A failed response leaves the list as it is; documents are appended, so a second call
        // adds duplicates.
        if (!response.isResponseOk()) {
            return;
        }
        JSONObject data = fullResponse.getJSONObject("data");

        JSONArray jsonDocs = data.getJSONArray("data");
        for (int i = 0; i < jsonDocs.length(); i++) {
            DEDocument doc = new DEDocument();
            JSONObject jsonDoc = jsonDocs.getJSONObject(i);
            doc.load(jsonDoc);
            // This tests whether the flavor constant is a substring of "fundamental", not the
            // other way round.
            if ( "fundamental".contains(DEWhiteLabelFactory.FLAVOR_REDEDALTRO) ) {
                // é preciso fazer a redução de documentos aqui para este flavor
                String title = doc.getTitle();
                // Documents with no title, or whose title contains one of these words, are left
                // out of the list for this flavor.
                if ( title == null
                || title.contains("Loja")
                || title.contains("Carteirinha do Aluno")
                || title.contains("Grade de Horário")
                || title.contains("Boletim")
                ) {
                    continue; // não adiciona o doc
                }
            }
            documents.add(doc);
        }
    }
}
