package com.garbelix.sdk.push;

/**
 * Receives the provider's push token; an empty token means none could be had.
 */
public interface IGetPushTokenCallback {
    /**
     * Test for an empty token, which means none could be had.
     */
    void onGot(String token);
}
