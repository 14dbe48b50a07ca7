/*
 * Posts a responsible's record, set through setResponsible, to the "responsible" service's
 * "setResponsibleData" operation. It uses an image-capable caller that gets the record's image
 * from getImage. The reply's status is stored back on the same model.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerImageSet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEResponsible;

import org.json.JSONObject;

public class DEResponsiblePost extends DEServiceCallerImageSet {
    private DEResponsible responsible = new DEResponsible();

    @Override
    public DEImage getImage() {
        return responsible.getImage();
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        // Marked before save so the serialized copy comes from an already confirmed model; the
        // flag stays set even if the call later fails.
        getResponsible().setConfirmed(true);

        JSONObject result = new JSONObject();
        result.put("registerCode", getRegisterCode());
        result.put("data", getResponsible().save());
        return result;
    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject data) throws Exception {
        getResponsible().setServiceResponse(response);
    }

    public DEResponsiblePost(Activity activity) {
        super(activity, "responsible", "setResponsibleData");
    }

    public final DEResponsible getResponsible() {
        return responsible;
    }

    public final void setResponsible(DEResponsible responsible) {
        this.responsible = responsible;
    }
}
