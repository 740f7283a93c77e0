/*
 * Carries the details of a subscription change taken from a GPCPaymentParams: the constructor
 * copies the type and each named parameter once, and getters expose them. Every value except the
 * type can later be replaced through a setter.
 */
package subscription;

import com.garbelix.sdk.payment.bean.GPCPaymentParams;

public class SubscriptionChangeParams {
    // Default proration mode, replaced by the value read from the payment params
    public int prorationMode = 6;
    public String offerToken;
    public String oldItemId;
    public String oldPurchaseToken;
    public String promotionToken;
    /**
     * Set only in the constructor and has no setter, so it stays fixed for the object's lifetime.
     */
    public final int type;

    /**
     * Each field is read by its key from the params. The old item id uses the key "olderItemId",
     * so callers must store it under that exact name.
     */
    public SubscriptionChangeParams(GPCPaymentParams params) {
        type = params.getType();
        offerToken = params.getParamString("offerToken");
        oldItemId = params.getParamString("olderItemId");
        prorationMode = params.getParamInt("prorationMode");
        oldPurchaseToken = params.getParamString("oldPurchaseToken");
        promotionToken = params.getParamString("promotionToken");
    }

    public String getOldPurchaseToken() {
        return oldPurchaseToken;
    }

    public String getPromotionToken() {
        return promotionToken;
    }

    public int getProrationMode() {
        return prorationMode;
    }

    public String getOldItemId() {
        return oldItemId;
    }

    public int getType() {
        return type;
    }

    public String getOfferToken() {
        return offerToken;
    }

    /**
     * These setters change only this object, never the params it was built from.
     */
    public void setOldPurchaseToken(String oldPurchaseToken) {
        this.oldPurchaseToken = oldPurchaseToken;
    }

    public void setPromotionToken(String promotionToken) {
        this.promotionToken = promotionToken;
    }

    public void setOldItemId(String oldItemId) {
        this.oldItemId = oldItemId;
    }

    public void setOfferToken(String offerToken) {
        this.offerToken = offerToken;
    }

    public void setProrationMode(int prorationMode) {
        this.prorationMode = prorationMode;
    }
}
