/*
 * Produces a price tag whose text is the formatted price string of the wrapped promotion price's
 * contract, with the price source taken from that promotion price.
 */
package payment.promotion;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPromotionPrice;
import com.garbelix.sdk.payment.bean.GPCPromotionPriceTag;

public class PromotionPriceTag implements GPCPromotionPriceTag {

    public GPCGameItemPromotionPrice promotionPrice;

    public PromotionPriceTag(GPCGameItemPromotionPrice promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    @Override
    public String getText() {
        // Reads the contract's formatted price string, not the numeric amount.
        return promotionPrice.getPricingContract().getPrice();
    }

    @Override
    public GPCGameItemPriceSource source()
    {
        return promotionPrice.source();
    }
}
