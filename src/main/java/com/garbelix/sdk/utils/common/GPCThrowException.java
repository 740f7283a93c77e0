package com.garbelix.sdk.utils.common;

/**
 * An error the SDK lets through to the game instead of reporting it to a listener.
 */
public class GPCThrowException extends RuntimeException {
    /**
     * It is unchecked, so it passes through callers without a throws clause.
     */
    public GPCThrowException(String message) {
        super(message);
    }
}
