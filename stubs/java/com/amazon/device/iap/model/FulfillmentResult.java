// Stand-in for the Amazon Appstore IAP SDK (com.amazon.device:amazon-appstore-sdk), which needs the Amazon Appstore app.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
