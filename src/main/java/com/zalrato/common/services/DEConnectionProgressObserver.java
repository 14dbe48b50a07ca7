package com.zalrato.common.services;

/**
 * Receives the progress of a call's upload and download, in percent (100 when done). It is called
 * on the worker thread, not on the UI thread.
 */
public abstract class DEConnectionProgressObserver {

    public abstract void onUploadProgress(int percent);

    public abstract void onDownloadProgress(int percent);
}
