package com.garbelix.sdk.push.service;

import com.garbelix.sdk.error.GPCException;

/**
 * Told when device registration ends.
 */
public interface DeviceRegistrationListener {
    /** Always called once; a none exception means success. */
    void onDeviceRegistrationFinished(GPCException exception);
}
