/*
 * Saves a default gate and car on the geolocation service through "setDefaults". Callers set the
 * car and gate before the call; otherwise the freshly constructed models supply the ids.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DECarData;
import com.zalrato.parents.models.DEGateData;

import org.json.JSONObject;

public class DEGeoLocationDefaultsRecorder extends DEServiceCaller {

    private DECarData car = new DECarData();
    private DEGateData gate = new DEGateData();

    public DEGeoLocationDefaultsRecorder(Activity activity) {
        super(activity, "geoLocationService", "setDefaults");
    }

    /**
     * Sends this call to the arriving-at-school geolocation script instead of the base class
     * address.
     */
    @Override
    protected String getServiceAddress() {
        return "https://app-backend.example/services/arrivingAtSchool/geoLocationService.php";
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {

        JSONObject inputPar = new JSONObject();

        JSONObject data = new JSONObject();

        data.put("idGate", gate.getIdGate());
        data.put("idCar", car.getIdCar());
        // JSONObject.NULL keeps "idClass" in the request with an explicit null, whereas putting a
        // plain null would drop the key.
        data.put("idClass", JSONObject.NULL);

        inputPar.put("registerCode", getRegisterCode());
        inputPar.put("data", data);

        return inputPar;
    }

    /**
     * The reply carries nothing this class uses.
     */
    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject jsonObject) throws Exception {
        // nao tem nada aqui...
    }

    public DECarData getCar() {
        return car;
    }

    public void setCar(DECarData car) {
        this.car = car;
    }

    public DEGateData getGate() {
        return gate;
    }

    public void setGate(DEGateData gate) {
        this.gate = gate;
    }
}
