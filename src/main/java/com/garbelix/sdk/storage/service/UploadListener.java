package com.garbelix.sdk.storage.service;

import com.garbelix.sdk.error.GPCException;

/**
 * These are the callbacks of one StorageService upload. Success arrives through onSuceess, under
 * that name.
 */
public interface UploadListener {

    void onStart();

    void onProgress(long finishedBytes, long totalBytes);

    void onFailure(GPCException exception);

    /** data: the "data" part of the server's answer. */
    void onSuceess(String data);
}
