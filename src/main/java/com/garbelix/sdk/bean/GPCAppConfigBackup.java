package com.garbelix.sdk.bean;

/**
 * The stored copy of an app config and when it was stored (ms).
 */
public class GPCAppConfigBackup {
    public GPCAppConfig appConf;
    /**
     * In milliseconds, unlike the seconds of GPCExternalAppConfig.
     */
    public long backupsTimeStamp;
}
