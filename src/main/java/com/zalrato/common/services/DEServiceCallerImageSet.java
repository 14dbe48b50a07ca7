package com.zalrato.common.services;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;

import com.zalrato.common.file.DEImage;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * A service call that sends an image along with its parameters: when getImage() has a photo, the
 * parameters gain the key "image", the bitmap as a base64 JPEG. Upload progress goes to the
 * progress observer.
 */
public abstract class DEServiceCallerImageSet extends DEServiceCaller {

    private static final int JPEG_QUALITY = 90;

    public DEServiceCallerImageSet(Activity activity, String serviceClassName, String serviceMethodName) {
        super(activity, serviceClassName, serviceMethodName);
    }

    public abstract DEImage getImage();

    @Override
    JSONObject getRequestParameters() throws Exception {
        JSONObject parameters = super.getRequestParameters();
        DEImage image = getImage();
        if (image != null && image.hasPhoto()) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            image.getBitmapImage().compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
            parameters.put("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        }
        return parameters;
    }
}
