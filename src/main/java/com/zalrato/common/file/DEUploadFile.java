package com.zalrato.common.file;

/**
 * A file to upload: its type, and the addresses the upload service hands out for it (where to
 * send it, where it can be fetched afterwards, and its path on the server).
 */
public class DEUploadFile {

    private final String mimeType;
    private String filePath;
    private String uploadAddress;
    private String downloadAddress;

    public DEUploadFile(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUploadAddress() {
        return uploadAddress;
    }

    public void setUploadAddress(String uploadAddress) {
        this.uploadAddress = uploadAddress;
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }

    public void setDownloadAddress(String downloadAddress) {
        this.downloadAddress = downloadAddress;
    }
}
