/*
 * Mutable holder whose app config and server time stay null until their setters are called.
 */
package com.garbelix.sdk.notification.bean;

import com.garbelix.sdk.bean.GPCAppConfig;
import com.garbelix.sdk.bean.GPCEasternStandardTime;

/**
 * Posted as "app_config_notification" with the config and the server time.
 */
public class LoadedAppConfigEvent {
    /**
     * Filled through setAppConfig.
     */
    private GPCAppConfig appConfig;
    /**
     * Filled through setTime.
     */
    private GPCEasternStandardTime time;

    public GPCAppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(GPCAppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public GPCEasternStandardTime getTime() {
        return time;
    }

    public void setTime(GPCEasternStandardTime time) {
        this.time = time;
    }
}
