/*
 * Holds one car of the user, read from and written to a JSON object with idCar, model, color and
 * plate. load reads those four keys through JSONSafe and save writes the same keys back, so the
 * two round-trip. The colour code becomes an image or a name only when a DECarColorList is built
 * and searched with a Context. Both display methods rebuild that list on each call.
 */
package com.zalrato.parents.models;

import android.content.Context;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

/**
 * A car of the user: model, colour code and plate. Its image and description come from the colour
 * list.
 */
public class DECarData {

    private Integer idCar = 0;
    private String model = "";
    private String color = "";
    private String plate = "";

    private DEServiceResponse serviceResponse;

    public DECarData() {
        super();
        // Starts with a response built with true, which a loader can replace through
        // setServiceResponse.
        serviceResponse = new DEServiceResponse(true);
    }

    public final void load(JSONObject jsonObject) throws Exception {
        JSONSafe jsonSafe = new JSONSafe(jsonObject);
        this.setIdCar(jsonSafe.getInt("idCar"));
        this.setModel(jsonSafe.getString("model"));
        this.setColor(jsonSafe.getString("color"));
        this.setPlate(jsonSafe.getString("plate"));
    }

    public final JSONObject save() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("idCar", this.getIdCar());
        jsonObject.put("model", this.getModel());
        jsonObject.put("color", this.getColor());
        jsonObject.put("plate", this.getPlate());
        return jsonObject;
    }

    /**
     * The image of the car's colour; 0 when the colour is unknown.
     */
    public int getColorResourceId(Context context) {
        DECarColorList colorList = new DECarColorList();
        colorList.init(context);
        DECarColor carColor = colorList.findByID(color);
        // A code that is not in the list, such as the empty colour of a new car, gives 0 instead
        // of failing.
        return carColor == null ? 0 : carColor.getResourceId();
    }

    /**
     * The model followed by the colour's name, e.g. "Hatch White".
     */
    public String getDescription(Context context) {
        DECarColorList colorList = new DECarColorList();
        colorList.init(context);
        DECarColor carColor = colorList.findByID(color);
        // With an unknown code only the model is returned, without a trailing space.
        return carColor == null ? model : model + " " + carColor.getName();
    }

    public final DEServiceResponse getServiceResponse() {
        return serviceResponse;
    }

    public final void setServiceResponse(DEServiceResponse serviceResponse) {
        this.serviceResponse = serviceResponse;
    }

    public Integer getIdCar() { return idCar; }

    public void setIdCar(Integer idCar) { this.idCar = idCar; }

    public String getModel() { return model; }

    public void setModel(String model) { this.model = model; }

    public String getColor() { return color; }

    public void setColor(String color) { this.color = color; }

    public String getPlate() { return plate; }

    public void setPlate(String plate) { this.plate = plate; }
}
