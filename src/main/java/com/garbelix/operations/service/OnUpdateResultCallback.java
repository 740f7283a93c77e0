package com.garbelix.operations.service;

/**
 * Receives the answer of IMessageStateManager.update.
 */
public interface OnUpdateResultCallback<T> {
    /** The state, or null when it could not be had. */
    void onResult(T result);
}
