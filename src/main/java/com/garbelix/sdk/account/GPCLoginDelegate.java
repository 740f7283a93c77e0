package com.garbelix.sdk.account;

/**
 * Told by GPCLogin when the stored session has expired and the player has to log in again.
 */
public interface GPCLoginDelegate {
    /**
     * The session passed is the one that expired, not a new one.
     */
    void onSessionExpired(GPCSession session);
}
