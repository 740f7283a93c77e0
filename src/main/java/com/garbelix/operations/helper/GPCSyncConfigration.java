/*
 * Holds the server timestamp, the under-device standby time and the meta config string as plain
 * fields with getters and setters; RunningTimeConfiguration keeps the latest instance. The numbers
 * stay 0 and metaConfig stays null until set.
 */
package com.garbelix.operations.helper;

/**
 * The server clock and meta config that the SDK broadcasts to the ops side.
 */
public class GPCSyncConfigration {

    private long serverTimestamp;
    private long underDeviceStandbyTime;
    private String metaConfig;

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public void setServerTimestamp(long serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }

    public long getUnderDeviceStandbyTime() {
        return underDeviceStandbyTime;
    }

    public void setUnderDeviceStandbyTime(long underDeviceStandbyTime) {
        this.underDeviceStandbyTime = underDeviceStandbyTime;
    }

    public String getMetaConfig() {
        return metaConfig;
    }

    public void setMetaConfig(String metaConfig) {
        this.metaConfig = metaConfig;
    }
}
