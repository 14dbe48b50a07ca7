/*
 * Asks the geolocation service for its defaults with the register code, and keeps the answer in
 * two lists and two ids that callers read through the getters after the call finishes. Both lists
 * get the service response whether or not it is ok, while the ids and the list contents change
 * only on success.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DECarDataList;
import com.zalrato.parents.models.DEGateDataList;

import org.json.JSONObject;

/**
 * Loads what arriving at school is chosen from: the user's cars, the school's gates and the ids of
 * the default car and gate (0 when none).
 */
public class DEGeoLocationDefaultsLoader extends DEServiceCaller {

    private final DECarDataList carList = new DECarDataList();
    private final DEGateDataList gateList = new DEGateDataList();
    /**
     * Stay 0 until a successful answer, and keep their last values after a failed one.
     */
    private int idDefaultCar = 0;
    private int idDefaultGate = 0;

    public DEGeoLocationDefaultsLoader(Activity activity) {
        super(activity, "geoLocationService", "getDefaults");
    }

    @Override
    protected String getServiceAddress() {
        return "https://app-backend.example/services/arrivingAtSchool/geoLocationService.php";
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject inputPar = new JSONObject();
        inputPar.put("registerCode", getRegisterCode());
        return inputPar;
    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject jsonObject) throws Exception {
        carList.setServiceResponse(response);
        gateList.setServiceResponse(response);
        if (response.isResponseOk()) {
            JSONObject data = jsonObject.getJSONObject("data");
            // getJSONArray throws when "cars" or "gates" is missing, whereas optInt below gives 0
            // for a missing id.
            carList.load(data.getJSONArray("cars"));
            gateList.load(data.getJSONArray("gates"));
            idDefaultCar = data.optInt("idCar");
            idDefaultGate = data.optInt("idGate");
        }
    }

    public DECarDataList getCarList() {
        return carList;
    }

    public DEGateDataList getGateList() {
        return gateList;
    }

    public int getIdDefaultCar() {
        return idDefaultCar;
    }

    public int getIdDefaultGate() {
        return idDefaultGate;
    }
}
