/*
 * Fetches a picture by GET and decodes it on the worker thread, then on the UI thread fills the
 * DEImage it was given and sets its status. Bytes that don't decode make doRequest throw, which
 * the base flow turns into a failed response, so the image ends in ERROR rather than holding a
 * null bitmap.
 */
package com.zalrato.common.services;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalrato.common.file.DEImage;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Downloads the image at an address into the given DEImage, and sets its status to COMPLETED, or
 * ERROR when the download fails.
 */
public class DEServiceCallerURLImageGet extends DEServiceCaller {

    private final DEImage image;
    private final String url;
    /**
     * Written on the worker thread and read in onServiceFinished, which the base flow posts to the
     * UI thread afterwards.
     */
    private Bitmap bitmap;

    public DEServiceCallerURLImageGet(Activity activity, DEImage image, String url) {
        super(activity, null, null);
        this.image = image;
        this.url = url;
    }

    @Override
    JSONObject doRequest() throws Exception {
        byte[] contents = DEConnectionManager.doRequest("GET", url, null, getProgressObserver());
        bitmap = BitmapFactory.decodeByteArray(contents, 0, contents.length);
        if (bitmap == null) throw new IOException("No image at " + url);
        return new JSONObject().put("status", "OK");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        // This class's doRequest never asks for parameters, so this value is not sent.
        return null;
    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception {
        if (response.isResponseOk()) {
            image.setBitmapImage(bitmap);
            image.setServiceStatus(DEServiceStatus.COMPLETED);
            image.setLoaded(true);
        } else {
            image.setServiceStatus(DEServiceStatus.ERROR);
        }
    }

    public DEImage getImage() {
        return image;
    }
}
