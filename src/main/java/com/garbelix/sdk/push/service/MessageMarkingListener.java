package com.garbelix.sdk.push.service;

import com.garbelix.sdk.error.GPCException;

/**
 * Told when marking a message's state ends.
 */
public interface MessageMarkingListener {
    /** Always called once; a none exception means success. */
    void onMessageMarkingFinished(GPCException exception);
}
