package com.garbelix.sdk.push;

/**
 * One push provider's lifecycle as PushStub drives it.
 */
public interface IGPCPushNotification {
    void initialize(String userId);

    void uninitialize();

    /**
     * Whether this provider can run on the current device.
     */
    boolean isSupported();

    void onDestroy();
}
