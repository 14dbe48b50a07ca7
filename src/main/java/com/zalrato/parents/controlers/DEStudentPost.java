/*
 * Posts a student's record, set through setStudent, to the "responsible" service's
 * "setStudentData" operation. It uses an image-capable caller that gets the student's image from
 * getImage, and the reply's status is stored back on the student.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerImageSet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEStudent;

import org.json.JSONObject;

public class DEStudentPost extends DEServiceCallerImageSet {
    private DEStudent student = new DEStudent();

    @Override
    public DEImage getImage() {
        return student.getImage();
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        // Confirmed before save so the serialized copy comes from a confirmed model; the flag
        // remains even when the post fails.
        getStudent().setConfirmed(true);

        JSONObject result = new JSONObject();
        result.put("registerCode", getRegisterCode());
        result.put("data", getStudent().save());
        return result;
    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject data) throws Exception {
        getStudent().setServiceResponse(response);
    }

    public DEStudentPost(Activity activity) {
        super(activity, "responsible", "setStudentData");
    }

    public final DEStudent getStudent() {
        return student;
    }

    public final void setStudent(DEStudent student) {
        this.student = student;
    }
}
