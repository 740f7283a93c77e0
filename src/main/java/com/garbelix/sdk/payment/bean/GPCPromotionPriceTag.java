/*
 * Read-only display text of a price, together with the source it came from.
 */
package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;

public interface GPCPromotionPriceTag {
    String getText();

    GPCGameItemPriceSource source();
}
