package com.zalrato.common.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * A video file on the device.
 */
public class DEVideo {

    private String absolutePath = null;

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    /**
     * Opens the video in the device's player through the FileProvider of the given authority.
     */
    public void showInVideoViewer(Activity activity, String authority) {
        Uri uri = FileProvider.getUriForFile(activity, authority, new File(absolutePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
