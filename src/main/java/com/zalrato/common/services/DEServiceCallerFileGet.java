/*
 * Downloads the bytes at an address into a DEDownloadedFile, replacing DEServiceCaller's service
 * request with a plain GET or POST. doRequest stores the bytes on the worker thread and returns a
 * bare OK status, so the base flow reports success; the overridden setServiceResponse then hands
 * the outcome to the file on the UI thread, before onServiceFinished runs.
 */
package com.zalrato.common.services;

import android.app.Activity;

import com.zalrato.common.file.DEDownloadedFile;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Downloads the file at an address into the given file: a GET, or a POST of the parameters when
 * getInputServiceParameter() gives some.
 */
public abstract class DEServiceCallerFileGet extends DEServiceCaller {

    private final DEDownloadedFile downloadedFile;
    private final String url;

    public DEServiceCallerFileGet(Activity activity, String url, File file) {
        super(activity, null, null);
        this.url = url;
        this.downloadedFile = new DEDownloadedFile(file);
    }

    @Override
    JSONObject doRequest() throws Exception {
        JSONObject parameters = getInputServiceParameter();
        byte[] contents = parameters == null
                ? DEConnectionManager.doRequest("GET", url, null, getProgressObserver())
                : DEConnectionManager.doRequest("POST", url, parameters.toString().getBytes(StandardCharsets.UTF_8), getProgressObserver());
        downloadedFile.setContents(contents);
        return new JSONObject().put("status", "OK");
    }

    @Override
    void setServiceResponse(DEServiceResponse serviceResponse) {
        super.setServiceResponse(serviceResponse);
        // This runs before onServiceFinished on any outcome but a time-out, so the file already
        // knows the result, a failure too, when the subclass looks at it.
        downloadedFile.setServiceResponse(serviceResponse);
    }

    public DEDownloadedFile getDownloadedFile() {
        return downloadedFile;
    }
}
