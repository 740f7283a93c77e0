/*
 * Adapts a pricing contract to the promotion-price interface, turning its micro-unit price into a
 * decimal amount and passing its currency code through. Both amount and original amount read the
 * same contract price, and the source is always real-time.
 */
package payment.promotion;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPricingContract;
import com.garbelix.sdk.payment.bean.GPCGameItemPromotionPrice;

public class PricingContractPromotionPrice implements GPCGameItemPromotionPrice{


    public GPCGameItemPricingContract pricingContract;

    public PricingContractPromotionPrice(GPCGameItemPricingContract pricingContract) {
        this.pricingContract = pricingContract;
    }

    @Override
    public double getAmount() {
        // Micros divided by one million, e.g. 4990000 gives 4.99.
        return pricingContract.getPriceAmountMicros() / 1000000.0;
    }

    @Override
    public String getCurrency() {
        return pricingContract.getCurrencyCode();
    }

    @Override
    public double getOriginalAmount() {

        // Same value as getAmount, so this price never shows a discount against its original.
        return pricingContract.getPriceAmountMicros() / 1000000.0;
    }

    @Override
    public GPCGameItemPricingContract getPricingContract() {
        return pricingContract;
    }

    @Override
    public GPCGameItemPriceSource source() {

        return GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime;
    }
}
