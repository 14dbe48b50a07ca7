/*
 * Keeps an ordered list of DEMedicinePresentation items together with the service response from
 * fetching them. load replaces the contents from a JSON array, and save writes them back in the
 * same order. findByID searches the list by id.
 */
package com.zalrato.parents.models;

import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;

public final class DEMedicinePresentationList {

    /**
     * Starts as a response built with true, before any call result is set.
     */
    private DEServiceResponse serviceResponse = new DEServiceResponse(true);
    private ArrayList<DEMedicinePresentation> medicinePresentationList = new ArrayList<>();


    public final DEServiceResponse getServiceResponse(){
        return this.serviceResponse;
    }
    public final void setServiceResponse(final DEServiceResponse value){
        this.serviceResponse=value;
    }

    public final ArrayList<DEMedicinePresentation> getList() {
        return medicinePresentationList;
    }

    /**
     * Stores the given list itself, so later add() calls also change the caller's list.
     */
    public final void setList(final ArrayList<DEMedicinePresentation> value) {
        this.medicinePresentationList = value;
    }

    public final void add(final DEMedicinePresentation item) {
        this.medicinePresentationList.add(item);
    }

    /**
     * A linear scan that returns the first item whose id equals the argument, or null if none
     * does; each item's id must be non-null because equals is called on it.
     */
    public DEMedicinePresentation findByID(final Integer idPresentation) {
        for(DEMedicinePresentation medicinePresentation:getList()){
            if(medicinePresentation.getId().equals(idPresentation))
                return medicinePresentation;
        }
        return null;
    }


    public final void load(final JSONArray json) throws Exception {
        // Clears first so that load replaces rather than appends; if an element fails to load, the
        // list keeps only the items parsed before it.
        medicinePresentationList.clear();
        for (int i = 0; i < json.length(); i++) {
            DEMedicinePresentation medicinePresentation = new DEMedicinePresentation();
            medicinePresentation.load(json.getJSONObject(i));
            this.add(medicinePresentation);
        }
    }

    /**
     * Each item becomes one JSON object, in list order, so load(save()) rebuilds the same
     * sequence.
     */
    public final JSONArray save() throws Exception {
        JSONArray json = new JSONArray();
        for (DEMedicinePresentation item : getList()) {
            json.put(item.save());
        }
        return json;
    }


}
