/*
 * Asks the "removeStudentMedicine" operation to delete one student medicine. The medicine is
 * identified by the student id and medicine id of the record passed to setMedicineData. Only the
 * response status is written back onto that record.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEMedicineData;

import org.json.JSONObject;

public class DEMedicineRemove extends DEServiceCaller {
    /**
     * A default record until setMedicineData replaces it. The ids sent come from whichever record
     * is held when the parameters are built.
     */
    private DEMedicineData medicine = new DEMedicineData();

    public DEMedicineRemove(Activity activity) {
        super(activity, "responsible", "removeStudentMedicine");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject json = new JSONObject();
        json.put("registerCode", getRegisterCode());
        json.put("idStudent", medicine.getIdStudent());
        json.put("idMedicine", medicine.getIdMedicine());
        return json;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject responseJSON) throws Exception {
        // Nothing is removed locally here. Callers read the outcome from the record's stored
        // response.
        medicine.setServiceResponse(serviceResponse);
    }

    public final DEMedicineData getMedicineData() {
        return medicine;
    }

    public final void setMedicineData(DEMedicineData medicine) {
        this.medicine = medicine;
    }

}
