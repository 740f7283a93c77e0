/*
 * Immutable pair of a store user id and its marketplace; GPCIapManager keeps one and replaces it
 * only when the user id changes.
 */
package com.garbelix.sdk.payment.amazon_iap;

public class GPCUserIapData {

    public final String amazonUserId;
    public final String amazonMarketplace;

    public GPCUserIapData(String amazonUserId, String amazonMarketplace) {
        this.amazonUserId = amazonUserId;
        this.amazonMarketplace = amazonMarketplace;
    }

    public String getAmazonMarketplace() {
        return amazonMarketplace;
    }

    public String getAmazonUserId() {
        return amazonUserId;
    }



}
