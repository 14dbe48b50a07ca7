/*
 * Uploads a notification image through the "sendNotificationV2" operation, using the image-setting
 * caller base. The request sends the destination's contact and channel ids with a fixed JPEG mime
 * type. setMessage and setDestination must both be called before executing. Upload progress from
 * the connection observer is shown as a percentage on the message's view. When the call ends, the
 * message's image is either marked as an error, or it takes the returned media id, is saved and is
 * marked completed.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEConnectionProgressObserver;
import com.zalrato.common.services.DEServiceCallerImageSet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DENotificationContact;
import com.zalrato.parents.models.DENotificationMessage;

import org.json.JSONObject;

public class DENotificationImagePost extends DEServiceCallerImageSet {

    private DENotificationContact destination;
    private DENotificationMessage message;

    public DENotificationImagePost(Activity activity) {
        super(activity, "responsible", "sendNotificationV2");
        // Only upload progress is shown. Download progress callbacks are ignored.
        setProgressObserver( new DEConnectionProgressObserver() {
            @Override
            public void onUploadProgress(int progress) {
                handleUploadProgress(progress);
            }

            @Override
            public void onDownloadProgress(int progress) {

            }
        });
    }

    /**
     * Does nothing when the message has no view, for example when it is not on screen.
     */
    private void handleUploadProgress( final int percent) {
        final View messageView = message.getView();
        if(messageView != null){
            // Android views may only be changed on the UI thread, so the update goes through
            // runOnUiThread of the view's context. That context is cast to Activity, so the view
            // must belong to one.
            Activity animationActivity  = (Activity) messageView.getContext();
            animationActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The original-file-name text view is reused to show the percentage.
                            TextView txtProgress = (TextView)messageView.findViewById(R.id.textOriginalFileName);
                            if(txtProgress != null) {
                                // Below 100 the text reads, for example, "42%" and is made
                                // visible. At 100 or more it is hidden, so a finished upload
                                // leaves no percentage behind.
                                if(percent < 100 ) {
                                    txtProgress.setText((percent + "%"));
                                    txtProgress.setVisibility(View.VISIBLE);
                                } else {
                                    txtProgress.setVisibility(View.GONE);
                                }
                                txtProgress.invalidate();
                            }
                        }
                    });
        }
    }

    @Override
    public DEImage getImage() {
        // Any exception while reading the message's image is reported, and null goes back to the
        // base.
        try {
            return message.getImage();
        } catch (Exception exception) {
            new DEBug(getClass().getSimpleName(), "getImage", exception).doReportBug();
            return null;
        }
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject data = new JSONObject();
        data.put("idStudent", destination.getIdContact());
        data.put("idNotificationChannel", destination.getIdNotificationChannel());
        // Always sends image/jpeg, whatever format the image came from.
        data.put("mimeType", "image/jpeg");
        JSONObject json = new JSONObject();
        json.put("registerCode", getRegisterCode());
        json.put("data", data);
        return json;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject responseJSON) throws Exception {
        // A failed upload has no media id: the image is marked as failed.
        if (!serviceResponse.isResponseOk()) {
            message.getImage().setServiceStatus(DEServiceStatus.ERROR);
            return;
        }
        final JSONObject data = responseJSON.getJSONObject("data");
        // The returned media id is set on the image before it is saved and marked completed.
        message.getImage().setIdMedia(data.getInt("idMedia"));
        message.getImage().saveImage();
        message.getImage().setServiceStatus(DEServiceStatus.COMPLETED);
    }

    public final void setDestination(DENotificationContact destination) {
        this.destination = destination;
    }

    public final void setMessage(DENotificationMessage message) {
        this.message = message;
    }
}
