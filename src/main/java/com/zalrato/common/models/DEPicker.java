package com.zalrato.common.models;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A person allowed to pick a student up, with the kinship chosen among the student's kinship
 * types.
 */
public class DEPicker {

    /**
     * A kinship a picker can have.
     */
    public static class DEKinshipTypes {
        private int idKinshipType;
        private String kinshipType;

        public int getIdKinshipType() {
            return idKinshipType;
        }

        public void setIdKinshipType(int idKinshipType) {
            this.idKinshipType = idKinshipType;
        }

        public String getKinshipType() {
            return kinshipType;
        }

        public void setKinshipType(String kinshipType) {
            this.kinshipType = kinshipType;
        }
    }

    private int idPicker;
    private String name;
    private String document;
    private String mediaURL;
    private int idMediaContent;
    private String observation;
    private boolean isActive = true;
    private ArrayList<DEKinshipTypes> kinshipTypes = new ArrayList<DEKinshipTypes>();
    private DEKinshipTypes kinshipType = null;
    // The picture to upload: filePath, mimeType and originalFileName once a file is chosen.
    private final JSONObject imageUpload = new JSONObject();

    public int getIdPicker() {
        return idPicker;
    }

    public void setIdPicker(int idPicker) {
        this.idPicker = idPicker;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public void setMediaURL(String mediaURL) {
        this.mediaURL = mediaURL;
    }

    public int getIdMediaContent() {
        return idMediaContent;
    }

    public void setIdMediaContent(int idMediaContent) {
        this.idMediaContent = idMediaContent;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setKinshipTypes(ArrayList<DEKinshipTypes> kinshipTypes) {
        this.kinshipTypes = kinshipTypes;
    }

    /**
     * Picks the kinship with this id from the kinship types, so those must be set first.
     */
    public void setKinshipType(int idKinshipType) {
        this.kinshipType = null;
        for (DEKinshipTypes type : kinshipTypes) {
            if (type.getIdKinshipType() == idKinshipType) {
                this.kinshipType = type;
            }
        }
    }

    /**
     * The id of the chosen kinship, 0 when none.
     */
    public int getKinshipType() {
        return kinshipType == null ? 0 : kinshipType.getIdKinshipType();
    }

    public JSONObject getImageUpload() {
        return imageUpload;
    }
}
