/*
 * Pairs a config of any type with the time it was backed up.
 */
package com.garbelix.sdk.utils.common.config.bean;

public class AppConfigBackup<T> {
    public T appConf;
    public long backupsTimeStamp;
}
