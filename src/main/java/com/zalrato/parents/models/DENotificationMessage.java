/*
 * Holds one message of a notification channel as read from and written to JSON, plus local state
 * that never goes to the server: the file path, the image and the row view. load and save use the
 * same keys, including idNotification for the message id, so they round-trip. The media id read in
 * load is also handed to the image, which links the two. The type checks test the MIME prefix.
 */
package com.zalrato.parents.models;

import android.view.View;

import com.zalrato.common.file.DEImage;

import org.json.JSONObject;

/**
 * One message of a notification channel: a text, or a medium (image, file or audio) reached by its
 * media URL. The row that shows it is kept so uploads and downloads can report their progress.
 */
public class DENotificationMessage {

    private Integer idMessage = 0;
    private String message = "";
    private String date = "";
    private boolean sentByResponsible = false;
    private String mimeType = "";
    private String mediaURL = "";
    private Integer idMedia = 0;
    /**
     * Local path of the file, set through setFilePath; load and save leave it out.
     */
    private String filePath = "";
    private String originalFileName = "";
    private DEImage image = new DEImage();
    /**
     * Holds the row that shows this message; it is null until setView is called.
     */
    private View view;

    public void load(JSONObject jsonObject) throws Exception {
        // The message id comes from the key idNotification and is required. Every other key is
        // optional and falls back to an empty string, false or 0.
        idMessage = jsonObject.getInt("idNotification");
        message = jsonObject.optString("message");
        date = jsonObject.optString("date");
        sentByResponsible = jsonObject.optBoolean("sentByResponsible");
        mimeType = jsonObject.optString("mimeType");
        mediaURL = jsonObject.optString("mediaURL");
        idMedia = jsonObject.optInt("idMedia");
        originalFileName = jsonObject.optString("originalFileName");
        // Done after idMedia is read, so the image refers to this message's medium; a message
        // without media passes 0.
        image.setIdMedia(idMedia);
    }

    public JSONObject save() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("idNotification", idMessage);
        jsonObject.put("message", message);
        jsonObject.put("date", date);
        jsonObject.put("sentByResponsible", sentByResponsible);
        jsonObject.put("mimeType", mimeType);
        jsonObject.put("mediaURL", mediaURL);
        jsonObject.put("idMedia", idMedia);
        jsonObject.put("originalFileName", originalFileName);
        return jsonObject;
    }

    public boolean isImage() {
        // This is a prefix test, so image/png and image/jpeg both count. An empty MIME type, as
        // for plain text, matches neither check.
        return mimeType.startsWith("image/");
    }

    public boolean isAudio() {
        return mimeType.startsWith("audio/");
    }

    public Integer getIdMessage() {
        return idMessage;
    }

    public void setIdMessage(Integer idMessage) {
        this.idMessage = idMessage;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public boolean isSentByResponsible() {
        return sentByResponsible;
    }

    public void setSentByResponsible(boolean sentByResponsible) {
        this.sentByResponsible = sentByResponsible;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public void setMediaUrl(String mediaURL) {
        this.mediaURL = mediaURL;
    }

    public Integer getIdMedia() {
        return idMedia;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public DEImage getImage() {
        return image;
    }

    public void setImage(DEImage image) {
        this.image = image;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
