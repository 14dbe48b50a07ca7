/*
 * Loads the students tied to the register code from the "responsible" service's "getStudentsData"
 * operation into one DEStudentList. Callers read that list directly or search it by id.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEStudent;
import com.zalrato.parents.models.DEStudentList;

import org.json.JSONObject;

public class DEStudentsDataLoader extends DEServiceCaller {

    private final DEStudentList studentList = new DEStudentList();

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject result = new JSONObject();
        result.put("registerCode", getRegisterCode());
        return result;
    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject data) throws Exception {
        getStudentList().setServiceResponse(response);
        if (response.isResponseOk()) {
            // The reply's "data" must be an array; getJSONArray throws otherwise, and load is then
            // never reached.
            getStudentList().load(data.getJSONArray("data"));
        }
    }

    public DEStudentsDataLoader(Activity activity) {
        super(activity, "responsible", "getStudentsData");
    }

    /**
     * Sends the same request, but also hands a ServiceCallback to the base caller.
     */
    public DEStudentsDataLoader(ServiceCallback callback, Activity activity) {
        super(callback, activity, "responsible", "getStudentsData");
    }

    public final DEStudentList getStudentList() {
        return studentList;
    }

    public final DEStudent getStudentByID(Integer idStudent) {
        // Linear scan that returns the first student whose id equals idStudent, or null when none
        // matches or the list is empty.
        DEStudent result = null;

        for (DEStudent student : getStudentList().getList()) {
            if (student.getIdStudent().equals(idStudent)) {
                result = student;
                break;
            }
        }
        return result;
    }
}
