package com.zalrato.parents.models;

import com.zalrato.common.models.DEPicker.DEKinshipTypes;
import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The kinship types a responsible or a picker can have, as loaded by DEKinshipLoader.
 */
public final class DEKinshipList {

    private DEServiceResponse serviceResponse = new DEServiceResponse(true);
    private final ArrayList<DEKinshipTypes> kinshipList = new ArrayList<>();

    public final DEServiceResponse getServiceResponse() {
        return this.serviceResponse;
    }

    public final void setServiceResponse(final DEServiceResponse value) {
        this.serviceResponse = value;
    }

    public final ArrayList<DEKinshipTypes> getList() {
        return kinshipList;
    }

    /**
     * Clears first, so a reload replaces the entries; each entry is {idKinshipType, type}.
     */
    public final void load(final JSONArray json) throws Exception {
        kinshipList.clear();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonKinship = json.getJSONObject(i);
            DEKinshipTypes kinship = new DEKinshipTypes();
            kinship.setIdKinshipType(jsonKinship.getInt("idKinshipType"));
            kinship.setKinshipType(jsonKinship.getString("type"));
            kinshipList.add(kinship);
        }
    }
}
