package com.garbelix.sdk.push.service;

import com.garbelix.sdk.error.GPCException;

/**
 * Told when unregistering the device ends.
 */
public interface DeviceUnregistrationListener {
    /** Always called once; a none exception means success. */
    void onDeviceUnregistrationFinished(GPCException exception);
}
