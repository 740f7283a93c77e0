/*
 * A price tag that holds no price itself: each call asks the PriceTagProxy for the currently
 * usable tag and forwards to it. Because the proxy is asked again on every call, getText and
 * isDiscounted may be answered by different tags if the proxy's choice changes between calls.
 */
package com.garbelix.sdk.payment.bean.pricetag;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPriceTag;
import com.garbelix.sdk.payment.utils.PaymentLocalize;

public class PriceTag implements GPCGameItemPriceTag {

    /**
     * Supplies the tag to delegate to; a null return makes each delegating method throw
     * NullPointerException.
     */
    public interface PriceTagProxy {
        GPCGameItemPriceTag getAvailableTagPriceTag();
    }

    public PriceTagProxy priceTagProxy;
    public PaymentLocalize paymentLocalize;

    public PriceTag(PriceTagProxy priceTagProxy, PaymentLocalize paymentLocalize) {
        this.priceTagProxy = priceTagProxy;
        this.paymentLocalize= paymentLocalize;
    }

    @Override
    public String getOriginalPriceText() {
        return priceTagProxy.getAvailableTagPriceTag().getOriginalPriceText();
    }

    @Override
    public String getText() {
        return priceTagProxy.getAvailableTagPriceTag().getText();
    }

    @Override
    public boolean isDiscounted() {
        return priceTagProxy.getAvailableTagPriceTag().isDiscounted();
    }

    @Override
    public GPCGameItemPriceSource source() {
        return priceTagProxy.getAvailableTagPriceTag().source();
    }
}
