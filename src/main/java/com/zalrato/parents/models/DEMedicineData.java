/*
 * Holds one medicine of a student as exchanged with the server in JSON. load reads every field and
 * requires all keys except comments and prescriptionURL. save writes the fields back, except the
 * prescription URL, which is only read. idMedicine starts at 0, and loadID overwrites it with the
 * id read from a server reply. The image is kept apart from the JSON fields, and neither load nor
 * save touches it.
 */
package com.zalrato.parents.models;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One medicine a student takes: presentation, dose, the period between the start and end dates
 * ("yyyy-mm-dd") and the times of day ("hh:mm"), with an optional photo of the prescription.
 */
public final class DEMedicineData {

    /**
     * Starts as a response built with true, and a loader can replace it.
     */
    private DEServiceResponse serviceResponse = new DEServiceResponse(true);
    private Integer idMedicine = 0;
    private Integer idStudent = 0;
    private String name = "";
    private Integer idPresentation = 0;
    private String dose = "";
    private String startDate = "";
    private String endDate = "";
    /**
     * getTimes returns this list itself, so callers edit the times in place; there is no setter.
     */
    private ArrayList<String> times = new ArrayList<>();
    private String comments = "";
    private String prescriptionURL = "";
    /**
     * Created empty with the object; it carries no JSON data and is replaced only through
     * setImage.
     */
    private DEImage image = new DEImage();

    public DEMedicineData() {
    }

    public final void load(final JSONObject json) throws Exception {
        setIdMedicine(json.getInt("idMedicine"));
        setIdStudent(json.getInt("idStudent"));
        setName(json.getString("name"));
        setIdPresentation(json.getInt("idPresentation"));
        setDose(json.getString("dose"));
        setStartDate(json.getString("startDate"));
        setEndDate(json.getString("endDate"));
        // Cleared before refilling, so loading again keeps no times from an earlier load.
        times.clear();
        JSONArray jsonTimes = json.getJSONArray("times");
        for (int i = 0; i < jsonTimes.length(); i++) {
            // Each time is kept as the string given, in array order, without parsing.
            times.add(jsonTimes.getString(i));
        }
        // Absent comments and an absent prescription URL become empty strings instead of failing.
        // Every other key must be present, or getInt and getString throw.
        setComments(json.has("comments") ? json.getString("comments") : "");
        prescriptionURL = json.has("prescriptionURL") ? json.getString("prescriptionURL") : "";
    }

    /**
     * Reads the id the server gave to a new medicine.
     */
    public final void loadID(final JSONObject json) throws Exception {
        setIdMedicine(json.getInt("idMedicine"));
    }

    public final JSONObject save() throws Exception {
        JSONObject json = new JSONObject();
        json.put("idMedicine", getIdMedicine());
        json.put("idStudent", getIdStudent());
        json.put("name", getName());
        json.put("idPresentation", getIdPresentation());
        json.put("dose", getDose());
        json.put("startDate", getStartDate());
        json.put("endDate", getEndDate());
        // new JSONArray(times) builds the array from the list; for example, times 08:00 and 20:00
        // become ["08:00","20:00"].
        json.put("times", new JSONArray(times));
        json.put("comments", getComments());
        return json;
    }

    public final DEServiceResponse getServiceResponse() {
        return serviceResponse;
    }

    public final void setServiceResponse(final DEServiceResponse value) {
        this.serviceResponse = value;
    }

    public final Integer getIdMedicine() {
        return idMedicine;
    }

    public final void setIdMedicine(final Integer value) {
        this.idMedicine = value;
    }

    public final Integer getIdStudent() {
        return idStudent;
    }

    public final void setIdStudent(final Integer value) {
        this.idStudent = value;
    }

    public final String getName() {
        return name;
    }

    public final void setName(final String value) {
        this.name = value;
    }

    public final Integer getIdPresentation() {
        return idPresentation;
    }

    public final void setIdPresentation(final Integer value) {
        this.idPresentation = value;
    }

    public final String getDose() {
        return dose;
    }

    public final void setDose(final String value) {
        this.dose = value;
    }

    public final String getStartDate() {
        return startDate;
    }

    public final void setStartDate(final String value) {
        this.startDate = value;
    }

    public final String getEndDate() {
        return endDate;
    }

    public final void setEndDate(final String value) {
        this.endDate = value;
    }

    public final ArrayList<String> getTimes() {
        return times;
    }

    public final String getComments() {
        return comments;
    }

    public final void setComments(final String value) {
        this.comments = value;
    }

    public final String getPrescriptionURL() {
        return prescriptionURL;
    }

    public final DEImage getImage() {
        return image;
    }

    public final void setImage(final DEImage value) {
        this.image = value;
    }
}
