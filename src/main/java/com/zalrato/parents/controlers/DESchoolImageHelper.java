/*
 * Manages one school image kept on the device, identified by media id 1 and the "school" prefix.
 * Every method applies both before acting, so they all address the same file. loadImage falls back
 * to a bundled drawable when no stored copy can be loaded.
 */
package com.zalrato.parents.controlers;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.zalrato.common.file.DEImage;
import com.zalrato.parents.R;

public class DESchoolImageHelper {
    public static final int SCHOOL_IMAGE_ID = 1;
    private static final String IMAGE_PREFIX = "school";

    public static void deleteImage() {
        DEImage diSchool = new DEImage();
        diSchool.setIdMedia(SCHOOL_IMAGE_ID);
        diSchool.setPrefix(IMAGE_PREFIX);
        diSchool.deleteImage();
    }
    public static boolean imageFileExists() {
        DEImage diSchool = new DEImage();
        diSchool.setIdMedia(SCHOOL_IMAGE_ID);
        diSchool.setPrefix(IMAGE_PREFIX);
        return diSchool.getBitmapImageFile().exists();
    }

    public static void saveImage(DEImage image) {
        image.setIdMedia(SCHOOL_IMAGE_ID);
        image.setPrefix(IMAGE_PREFIX);
        image.saveImage();
    }

    public static DEImage loadImage(Context context) {
        DEImage diSchool = new DEImage();
        diSchool.setIdMedia(SCHOOL_IMAGE_ID);
        diSchool.setPrefix(IMAGE_PREFIX);
        // On failure the bundled splash drawable is decoded instead, so callers always get a
        // DEImage object back.
        if (!diSchool.loadFromSD(2000)) {
            diSchool = new DEImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.splash_school));
        }

        return diSchool;
    }
}
