package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.service.GPCPaymentDeliveryState;

/**
 * GPC Payment Gateway Result
 */
public class GPCPaymentGatewayResult {

    /**
     * the current status
     */
    public GPCPaymentDeliveryState deliveryState;
    /**
     * requested game item info
     */
    public GPCGameItem item;
    /**
     * user id
     */
    public String userId;

    /**
     * @return the current status
     */
    public GPCPaymentDeliveryState deliveryState() {
        return deliveryState;
    }

    /**
     * @return requested game item info
     */
    public GPCGameItem getItem() {
        return item;
    }


    /**
     * @return user id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param deliveryState GPCPaymentDeliveryState
     */
    public void setDeliveryState(GPCPaymentDeliveryState deliveryState) {
        this.deliveryState = deliveryState;
    }

    /**
     * @param item requested game item info
     */
    public void setItem(GPCGameItem item) {
        this.item = item;
    }

    /**
     * @param userId user id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
