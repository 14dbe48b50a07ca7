/*
 * Holds one news attachment's URLs, mime type and two DEImage objects, one for the thumbnail and
 * one for the full image. load reads the fields and gives each image a storage prefix built from
 * the news and media ids. Both display methods first try the bitmap in memory, then loadFromSD.
 * Failing that, they start a download once, only when the image status is UNKNOWN and its URL is
 * non-empty. The status is marked EXCECUTING before the download runs, and isLoading reports
 * whether either download is in that state.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.widget.ImageView;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;

import org.json.JSONObject;

public class DENewsAttachment {


    public DEImage getImage() {
        return this.image;
    }

    public DEImage getThumbnail() {
        return this.thumbnail;
    }

    /**
     * These are set only by load, which must run before the display methods because they call
     * isEmpty on the URLs.
     */
    private String thumbnailUrl;
    private String mimeType;
    private final DEImage thumbnail = new DEImage();
    private String imageUrl;
    private final DEImage image = new DEImage();

    public final void load(final JSONObject jsonNewsAttachment, final int idNews, final int idMedia) throws Exception {
        JSONSafe json = new JSONSafe(jsonNewsAttachment);

        thumbnailUrl = json.getString("thumbnail");
        mimeType = json.getString("mimeType");
        imageUrl = json.getString("image");
        // With idNews 15 and idMedia 3, this gives "newsAttachmentImage15_3" and
        // "newsAttachmentThumbnail15_3", so each attachment and each size gets its own name.
        image.setPrefix(String.format("newsAttachmentImage%d_%d", idNews, idMedia));
        image.setIdMedia(idMedia);
        thumbnail.setPrefix(String.format("newsAttachmentThumbnail%d_%d", idNews, idMedia));
        thumbnail.setIdMedia(idMedia);
    }


    /**
     * When neither memory nor storage holds the image, this call shows nothing and only starts the
     * download.
     */
    public void showInViewer(final Activity activity) {

        if (image.hasBitmap()) {
            image.showInImageViewer(activity, "com.zalrato.parents.fundamental");
        } else {
            if (image.loadFromSD(2000)) {
                image.showInImageViewer(activity, "com.zalrato.parents.fundamental");
            } else {
                //start async service
                if (image.getServiceStatus() == DEServiceStatus.UNKNOWN
                        && imageUrl.isEmpty() == false) {
                    // The status changes to EXCECUTING before execution, so repeated calls do not
                    // start a second request; any status other than UNKNOWN blocks a new one.
                    DEServiceCallerURLImageGet service = new DEServiceCallerURLImageGet(activity, image, imageUrl);
                    image.setServiceStatus(DEServiceStatus.EXCECUTING);
                    // Attaches this attachment to the service call as its tag.
                    service.setTag(this);
                    service.doExecute();
                }
            }
        }
    }


    /**
     * True while either the full image or the thumbnail is being fetched.
     */
    public boolean isLoading() {
        return image.getServiceStatus() == DEServiceStatus.EXCECUTING || thumbnail.getServiceStatus() == DEServiceStatus.EXCECUTING;
    }

    public void putThumbnailInImageView(ImageView view) {
        if (thumbnail.hasBitmap()) {
            view.setImageBitmap(thumbnail.getBitmapImage());
        } else {
            if (thumbnail.loadFromSD(200)) {
                view.setImageBitmap(thumbnail.getBitmapImage());
            } else {
                //start async service
                if (thumbnail.getServiceStatus() == DEServiceStatus.UNKNOWN
                        && thumbnailUrl.isEmpty() == false) {
                    // The view must be hosted in an Activity context; any other context makes this
                    // cast throw ClassCastException.
                    Activity activity = (Activity) view.getContext();
                    DEServiceCallerURLImageGet service = new DEServiceCallerURLImageGet(activity, thumbnail, thumbnailUrl);
                    thumbnail.setServiceStatus(DEServiceStatus.EXCECUTING);
                    service.setTag(this);
                    service.doExecute();
                }
            }
        }
    }

}
