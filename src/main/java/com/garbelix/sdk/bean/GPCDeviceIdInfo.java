package com.garbelix.sdk.bean;

/**
 * The device's register id.
 */
public class GPCDeviceIdInfo {
    private final String registerId;

    public GPCDeviceIdInfo(String registerId) {
        this.registerId = registerId;
    }

    /** The id a guest account of this device is known by. */
    public String toGuestDeviceId() {
        // The guest id is the register id itself, unchanged.
        return registerId;
    }

    @Override
    public String toString() {
        return "GPCDeviceIdInfo{" + registerId + "}";
    }
}
