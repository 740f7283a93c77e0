/*
 * Enumerates the push channels a device may use, with NONE meaning none.
 */
package com.garbelix.sdk.push.bean;

public enum PushType {
    FCM,
    GETUI,
    ADM,
    NONE
}
