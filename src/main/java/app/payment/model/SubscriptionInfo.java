/*
 * Groups a subscription's order ID, product ID, payload and token with an acknowledged flag. Every
 * field is public and can also be reached through a getter and setter. acknowledged starts false,
 * and the other fields stay null until they are set.
 */
package app.payment.model;

import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;

public class SubscriptionInfo {
    public String orderId;
    public String productId;
    public GPCSubscriptionPayload payload;
    public String token;
    public boolean acknowledged = false;

    public String getOrderId() {
        return orderId;
    }

    public GPCSubscriptionPayload getPayload() {
        return payload;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getToken() {
        return token;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setPayload(GPCSubscriptionPayload payload) {
        this.payload = payload;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
