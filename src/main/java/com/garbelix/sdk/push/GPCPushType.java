package com.garbelix.sdk.push;

/**
 * Push providers as the device service names them (the register_device d_type).
 */
public enum GPCPushType {
    /**
     * Constant names follow the device service's names; keep them matching it.
     */
    FCM,
    ADM,
    GETUI,
    GETUI_NEW
}
