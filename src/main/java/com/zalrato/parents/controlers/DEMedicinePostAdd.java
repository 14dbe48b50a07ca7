/*
 * Sends a new student medicine record to the "addStudentMedicine" operation of the "responsible"
 * service, and the image-setting caller base uploads an image with it. Call setMedicineData before
 * executing. It stores the record and builds a resized copy of its bitmap, which getImage hands to
 * the base. getInputServiceParameter serializes the same record. On an OK reply, the id in the
 * reply's data object is loaded back into that record, so getMedicineData shows it after the call.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerImageSet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEMedicineData;

import org.json.JSONObject;

public class DEMedicinePostAdd extends DEServiceCallerImageSet {

    private DEMedicineData medicine = new DEMedicineData();
    private DEImage medicineImage;

    public DEMedicinePostAdd(Activity activity) {
        super(activity, "responsible", "addStudentMedicine");
    }

    @Override
    public DEImage getImage() {
        return medicineImage;
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject json = new JSONObject();
        json.put("registerCode", getRegisterCode());
        // The record's own save output is the whole "data" payload, so any field that save writes
        // is sent.
        json.put("data", medicine.save());
        return json;
    }

    @Override
     public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject responseJSON) throws Exception {
        // The response is stored on the record even on failure, so a screen can read the outcome
        // from the record alone.
        medicine.setServiceResponse(serviceResponse);
        if (serviceResponse.isResponseOk()) {
            medicine.loadID(responseJSON.getJSONObject("data"));
        }
    }

    public final DEMedicineData getMedicineData() {
        return medicine;
    }

    public final void setMedicineData(DEMedicineData medicine) {
        this.medicine = medicine;
        try {
            DEImage image = medicine.getImage();
            // The image and its bitmap must both be non-null. Otherwise the record is posted with
            // no image.
            if ((image != null) && image.getBitmapImage() != null)
                medicineImage = new DEImage(DEFileManager.doResizeBitmap(image.getBitmapImage(), 800));
            else
                medicineImage = null;
        } catch (Exception e) {
            // Any failure while reading or resizing the bitmap is reported and leaves no image,
            // and the record itself is still posted.
            new DEBug(getClass().getSimpleName(), "getImage", e).doReportBug();
            medicineImage = null;
        }
    }

}
