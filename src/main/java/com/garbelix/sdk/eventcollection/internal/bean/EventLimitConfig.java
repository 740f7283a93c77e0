package com.garbelix.sdk.eventcollection.internal.bean;

/**
 * The server's switch for the detailed device event: isSDKDetail is 1 for the detailed one, 0 for
 * the plain one, anything else when unset.
 */
public class EventLimitConfig {

    /**
     * -1 means unset. isSDKDetailValid accepts only 0 and 1.
     */
    public int isSDKDetail = -1;

    public boolean isSDKDetailValid() {
        return isSDKDetail == 0 || isSDKDetail == 1;
    }
}
