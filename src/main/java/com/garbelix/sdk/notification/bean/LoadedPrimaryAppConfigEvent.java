package com.garbelix.sdk.notification.bean;

import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;

/**
 * Posted as "primary_app_config_notification" (and "..._load_failed_notification") with the
 * config, the server time, and when it was requested (-1 for the local copy).
 */
public class LoadedPrimaryAppConfigEvent {
    private GPCPrimaryAppConfig primaryAppConfig;
    private GPCEasternStandardTime time;
    /**
     * -1 marks a config from the local copy rather than a request; left unset, it stays 0.
     */
    private long requestTime;

    public GPCPrimaryAppConfig getPrimaryAppConfig() {
        return primaryAppConfig;
    }

    public void setPrimaryAppConfig(GPCPrimaryAppConfig primaryAppConfig) {
        this.primaryAppConfig = primaryAppConfig;
    }

    public GPCEasternStandardTime getTime() {
        return time;
    }

    public void setTime(GPCEasternStandardTime time) {
        this.time = time;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }
}
