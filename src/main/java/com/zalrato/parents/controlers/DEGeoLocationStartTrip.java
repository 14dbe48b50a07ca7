package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DELogin;

import org.json.JSONObject;

/**
 * Starts the trip to school with the default car and gate, or takes up the stored trip when its id
 * is already set; the trip id the server answers is stored.
 */
public class DEGeoLocationStartTrip extends DEServiceCaller {

    public DEGeoLocationStartTrip(Activity activity) {
        super(activity, "geoLocationService", "startTrip");
    }

    @Override
    protected String getServiceAddress() {
        return "https://app-backend.example/services/arrivingAtSchool/geoLocationService.php";
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {

        JSONObject inputPar = new JSONObject();

        JSONObject data = new JSONObject();

        data.put("idTrip", DELogin.getTripId(activity));
        data.put("idCar", DELogin.getDefaultCar(activity).getIdCar());
        data.put("idGate", DELogin.getDefaultGate(activity).getIdGate());

        inputPar.put("registerCode", getRegisterCode());
        inputPar.put("data", data);

        return inputPar;
    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject jsonObject) throws Exception {
        if (response.isResponseOk()) {
            DELogin.setTripId(activity, jsonObject.getJSONObject("data").getInt("idTrip"));
        }
    }
}
