package com.garbelix.sdk.storage;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.storage.bean.GPCStorageUpload;

/**
 * Uploads a file to the CDN and tells where it can be fetched.
 */
public interface GPCCDNUploader {

    /**
     * The method returns nothing, so the outcome comes only through the listener.
     */
    void upload(GPCStorageUpload upload, GPCCDNUploadListener listener);

    interface GPCCDNUploadListener {
        /**
         * Counts are in bytes of the upload.
         */
        void onProgress(long finishedBytes, long totalBytes);

        /** url: the file's public address, or null when the upload failed. */
        void onFinished(GPCException exception, String url);
    }
}
