/*
 * Asks the "responsible" service's "getStudentsDiaries" operation for the diaries of one date and
 * loads the returned array into a student list. Callers set the date before the request is built,
 * then read the list once the response has been handled.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.models.DEStudentList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEDiaryLoader extends DEServiceCaller {

    private DEDate date;
    DEStudentList studentList = new DEStudentList();

    public DEDiaryLoader(Activity activity) {
        super(activity, "responsible", "getStudentsDiaries");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject inputPar = new JSONObject();

        inputPar.put("registerCode", getRegisterCode());
        // With org.json, putting a null value removes the key, so if setDate was never called the
        // request carries no date at all.
        inputPar.put("date", date );

        return inputPar;
    }

    /**
     * Parse the data from the service response and load it into the model hierarchy
     *
     * @param response
     */
    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception {
        // A failed response leaves the student list exactly as it was.
        if (response.isResponseOk()) {

            JSONArray jsonDiary = fullResponse.getJSONArray("data");

            studentList.loadDiary(jsonDiary);

        }
    }

    public DEStudentList getStudentList() {
        return studentList;
    }

    public final DEDate getDate() {
        return date;
    }

    public final void setDate(DEDate date) {
        this.date = date;
    }
}
