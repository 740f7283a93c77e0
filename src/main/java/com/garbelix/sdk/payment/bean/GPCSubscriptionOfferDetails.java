/*
 * Plain data holder for one subscription offer: a base Contract, zero or more promotion Contracts,
 * tags, a token and an int type. Each field is public and also exposed through a getter and setter
 * pair. The nested Contract holds one pricing phase: a display price string, a numeric long
 * amount, a currency code, a billing period, a cycle count and a recurrence mode. Nothing here
 * validates or derives values, so callers must keep the string and numeric prices consistent with
 * each other.
 */
package com.garbelix.sdk.payment.bean;

import java.util.ArrayList;
import java.util.List;

public class GPCSubscriptionOfferDetails {

    public static final int TYPE_GOOGLE_BIILING_V5 = 1;

    /**
     * Left null until setTags is called; unlike promotionContracts it has no default list.
     */
    public List<String> tags;

    /**
     * Public and also reachable through the accessors, so both paths read and write the same
     * reference.
     */
    public Contract originalContract;

    /**
     * Starts as an empty ArrayList, so getPromotionContracts returns a non-null list until
     * setPromotionContracts replaces it, possibly with null.
     */
    public List<Contract> promotionContracts = new ArrayList<>();

    public String token;

    public int type;

    public Contract getOriginalContract() {
        return originalContract;
    }

    public List<Contract> getPromotionContracts() {
        return promotionContracts;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    public void setOriginalContract(Contract originalContract) {
        this.originalContract = originalContract;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show up here.
     */
    public void setPromotionContracts(List<Contract> promotionContracts) {
        this.promotionContracts = promotionContracts;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Static nested, so instances exist without an enclosing offer; the original entry and every
     * promotion entry are of this type.
     */
    public static class Contract {

        public int billingCycleCount;

        public String billingPeriod;

        public String currencyCode;

        public String price;

        /**
         * Numeric counterpart of price, kept as a long; the two are set separately and nothing
         * keeps them in agreement.
         */
        public long priceAmountMicros;

        public int recurrenceMode;

        public int getBillingCycleCount() {
            return billingCycleCount;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public String getPrice() {
            return price;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public int getRecurrenceMode() {
            return recurrenceMode;
        }

        public void setBillingCycleCount(int billingCycleCount) {
            this.billingCycleCount = billingCycleCount;
        }

        public void setBillingPeriod(String billingPeriod) {
            this.billingPeriod = billingPeriod;
        }

        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public void setRecurrenceMode(int recurrenceMode) {
            this.recurrenceMode = recurrenceMode;
        }
    }
}
