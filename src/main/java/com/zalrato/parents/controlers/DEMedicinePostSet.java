/*
 * Updates an existing student medicine record through the "setStudentMedicine" operation of the
 * "responsible" service, and the image-setting caller base uploads an image with it. Call
 * setMedicineData before executing. It stores the record and builds a resized copy of its bitmap,
 * which getImage hands to the base. The request sends the record's save output, and only the
 * response status is written back.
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

public class DEMedicinePostSet extends DEServiceCallerImageSet {
    /**
     * Stays null until setMedicineData finds a bitmap. The base receives this value through
     * getImage.
     */
    private DEImage medicineImage = null;
    private DEMedicineData medicine = new DEMedicineData();

    public DEMedicinePostSet(Activity activity) {
        super(activity, "responsible", "setStudentMedicine");
    }

    @Override
    public DEImage getImage() {
        return medicineImage;
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject json = new JSONObject();
        json.put("registerCode", getRegisterCode());
        json.put("data", medicine.save());
        return json;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject responseJSON) throws Exception {
        // Unlike the add call, nothing is read from the reply: no id is loaded, only the status is
        // stored on the record.
        medicine.setServiceResponse(serviceResponse);
    }

    public final DEMedicineData getMedicineData() {
        return medicine;
    }

    public final void setMedicineData(DEMedicineData medicine) {
        this.medicine = medicine;
        try {
            DEImage image = medicine.getImage();
            // When there is no image or no bitmap, medicineImage is set to null, so a previously
            // held image is not sent again.
            if ((image != null) && image.getBitmapImage() != null)
                medicineImage = new DEImage(DEFileManager.doResizeBitmap(image.getBitmapImage(), 800));
            else
                medicineImage = null;
        } catch (Exception e) {
            // A failed read or resize is reported and clears the image, so the update goes out
            // without one.
            new DEBug(getClass().getSimpleName(), "getImage", e).doReportBug();
            medicineImage = null;
        }
    }

}
