package com.garbelix.sdk.storage.service;

/**
 * The two upload forms differ in the store that keeps the file: protracted, or for a number of
 * days.
 */
public interface StorageService {

    /** Uploads to the protracted CDN store; needs a web SSO token of the current session. */
    void upload(String sourcePath, String destPath, String sign, String gameId, long timestamp, UploadListener listener);

    /** Uploads to the store that keeps the file for the given days. */
    void uploadWithTimeValidity(String sourcePath, String destPath, String sign, String gameId, int days, long timestamp,
            UploadListener listener);

    /**
     * This deprecated overload takes a file uri and save name and no sign. New callers use the
     * signed forms.
     */
    @Deprecated
    void upload(String fileUri, String saveName, String gameId, long timestamp, UploadListener listener);

    /**
     * This is the deprecated, unsigned form of uploadWithTimeValidity.
     */
    @Deprecated
    void uploadWithTimeValidity(String fileUri, String saveName, String gameId, int day, long timestamp,
            UploadListener listener);
}
