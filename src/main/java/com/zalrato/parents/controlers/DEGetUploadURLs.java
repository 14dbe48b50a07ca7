/*
 * Requests one upload address set per file, sending each file's MIME type in list order. On
 * success it writes the download URL, file path and upload URL from each reply entry into the file
 * at the same index, so the caller's file objects are updated in place. The given callback is
 * stored in the inherited callback field for the base caller to use.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.file.DEUploadFile;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEGetUploadURLs extends DEServiceCaller {
    /**
     * Shared with the caller; the reply changes these same objects.
     */
    ArrayList<DEUploadFile> fileUploads;

    public DEGetUploadURLs(ServiceCallback serviceCallback, Activity activity, ArrayList<DEUploadFile> fileUploads) {
        super(activity, "uploadService", "getUploadURLs");
        callback = serviceCallback;
        this.fileUploads = fileUploads;
    }

    /**
     * Index i of the returned array holds the MIME type of fileUploads.get(i), which is what lets
     * reply entries be matched back by position.
     */
    private JSONArray getMimeTypes() {
        JSONArray uploadMimeTypes = new JSONArray();

        for (int i=0;i<fileUploads.size();i++) {
            DEUploadFile upload = fileUploads.get(i);
            uploadMimeTypes.put(upload.getMimeType());
        }
        return uploadMimeTypes;
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject inputPar = new JSONObject();

        inputPar.put("registerCode", DEUserPreferences.getRegisterCode(activity));
        // The stored password goes along with the register code.
        inputPar.put("password", DEUserPreferences.getPassword(activity));
        inputPar.put("uploadMimeTypes", getMimeTypes());

        return inputPar;
    }

    @Override
    protected String getServiceAddress() {
        return "https://app-backend.example/services/uploadService.php";
    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject jsonObject) throws Exception {
        if (response.isResponseOk()) {
            JSONObject data = jsonObject.getJSONObject("data");

            JSONArray uploadURLs = data.getJSONArray("uploadURLs");

            // Entries are applied only when the counts match, such as three files and three URLs;
            // a mismatch such as three files but two URLs leaves every file unchanged without
            // raising an error.
            if (uploadURLs.length() == fileUploads.size()) {
                for (int i=0;i<fileUploads.size();i++) {
                    DEUploadFile upload = fileUploads.get(i);

                    JSONSafe uploadURL = new JSONSafe(uploadURLs.getJSONObject(i));
                    upload.setDownloadAddress(uploadURL.getString("downloadUrl"));
                    upload.setFilePath(uploadURL.getString("filePath"));
                    upload.setUploadAddress(uploadURL.getString("uploadUrl"));
                }
            }
        }
    }

    /**
     * Returns the same list that was passed to the constructor.
     */
    public ArrayList<DEUploadFile> getFileUploads() {
        return fileUploads;
    }
}
