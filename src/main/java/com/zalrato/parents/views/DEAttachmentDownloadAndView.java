/*
 * Builds a local file name from the prefix, the media id and an extension taken from the MIME
 * type. doExecute opens that file at once if it exists; otherwise it first fetches it from the
 * media URL through a file-get service call and opens it only after a successful response. When a
 * listener is set, it hears when the download starts and ends, whatever the outcome. Opening
 * depends on the type: images go to DEImage's viewer, and other files are offered in a chooser
 * with a content URI from FileProvider.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerFileGet;
import com.zalrato.common.services.DEServiceResponse;

import java.io.File;

import org.json.JSONObject;

/**
 * Downloads an attachment once into the downloads folder, then opens it: images in the image
 * viewer, other files in the app that handles their type.
 */
public class DEAttachmentDownloadAndView {

    /**
     * Optional callbacks around the network step; neither is called when the file is already on
     * disk.
     */
    public interface Listener {
        void onStartDownload();
        void onFinishDownload();
    }

    private static final String FILE_PROVIDER_AUTHORITY = "com.zalrato.parents.fundamental";

    private final Activity activity;
    private final String mimeType;
    private final String mediaURL;
    private final File file;
    private Listener listener;

    public DEAttachmentDownloadAndView(Activity activity, String mimeType, String mediaURL, int idMedia, String prefix) {
        this.activity = activity;
        this.mimeType = mimeType;
        this.mediaURL = mediaURL;
        // The platform returns null when it knows no extension for the type, and then the name has
        // none; prefix "att_", id 42 and "application/pdf" give "att_42.pdf".
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        this.file = DEFileManager.doCreateDownloadFile(activity, prefix + idMedia + (extension == null ? "" : "." + extension), mimeType);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Opens the file, downloading it first when it is not there yet.
     */
    public void doExecute() {
        if (file.exists()) {
            openFile();
            return;
        }
        if (listener != null) {
            listener.onStartDownload();
        }
        new DEServiceCallerFileGet(activity, mediaURL, file) {
            @Override
            public JSONObject getInputServiceParameter() throws Exception {
                return null;
            }

            @Override
            public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception {
                if (listener != null) {
                    listener.onFinishDownload();
                }
                // A failed download still ends the listener's progress but opens nothing.
                if (response.isResponseOk()) {
                    openFile();
                }
            }
        }.doExecute();
    }

    private void openFile() {
        // Matches any type that begins with "image", such as "image/png".
        if (mimeType.startsWith("image")) {
            DEImage image = new DEImage();
            image.loadImageIfExists(file, 2000);
            image.showInImageViewer(activity, FILE_PROVIDER_AUTHORITY);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
            intent.setDataAndType(uri, mimeType);
            // The receiving app can read the content URI only because of this grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }
}
