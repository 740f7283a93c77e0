package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;

/**
 * The text to show for a game item's price.
 */
public interface GPCGameItemPriceTag {
    String getOriginalPriceText();

    String getText();

    boolean isDiscounted();

    /**
     * Real-time or cached, the same source enum the prices carry.
     */
    GPCGameItemPriceSource source();
}
