package com.garbelix.sdk.bean;

/**
 * The stored copy of the primary app config and when it was stored (ms).
 */
public class GPCPrimaryAppConfigBackup {
    public GPCPrimaryAppConfig appConf;
    /**
     * In milliseconds. appConf stays null until it is set.
     */
    public long backupsTimeStamp;

    @Override
    public String toString() {
        return "GPCPrimaryAppConfigBackup{" + appConf + ", backupsTimeStamp=" + backupsTimeStamp + "}";
    }
}
