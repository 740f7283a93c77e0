package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchasable game item (card) from the payment hub, with its prices: the server's standard
 * price and, once composed, the store's price and promotions.
 */
public class GPCGameItem implements Serializable {

    public static final String TAG = "GPCGameItem";

    /** Items of this category can be repaid (fraud repayment). */
    public static final int CATEGORY_REPAYABLE = 11;

    /**
     * The item id, which is also the store's product id.
     */
    public Integer id;
    public String title;
    public int category;
    /**
     * 1 for in-app items; any other value is a subscription.
     */
    public int itemType = 1;
    public GPCGameItemPurchase purchase;
    public GPCGameItemPricingGroup pricingGroup = new GPCGameItemPricingGroup();
    public GPCGameItemDetails details = new GPCGameItemDetails();

    public static GPCGameItem createFromJsonV2(JSONObject obj, boolean fromNetwork) throws JSONException {
        GPCGameItem item = new GPCGameItem();
        // The id is required, so a missing or non-int id throws JSONException; the other fields
        // fall back to defaults.
        item.id = obj.getInt("id");
        item.title = obj.optString("title");
        item.category = obj.optInt("category");
        // A missing item_type means an in-app item.
        item.itemType = obj.optInt("item_type", 1);
        item.purchase = GPCGameItemPurchase.createFromJsonV2(obj);
        // fromNetwork marks the price as real time; otherwise the price came from the cache.
        GPCGameItemPriceSource source = fromNetwork ? GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime
                : GPCGameItemPriceSource.GPCGameItemPriceSourceCache;
        item.pricingGroup.setPrice(GPCGameItemPricing.create(item.id, item.itemType, obj, source));
        // Keeps the whole source object as text for later reads.
        item.details.setJson(obj.toString());
        return item;
    }

    /**
     * Takes the store's details of this item: its price, the purchase's store fields and, for
     * subscriptions, the promotion phases of each offer.
     */
    public void updateSkuDetails(GPCPaymentClientSkuDetails skuDetails, GPCGameItemPriceSource source) {
        GPCGameItemPricingContract contract = null;
        // Old promotions are cleared first, so a repeated update does not add them twice.
        pricingGroup.getPromotionPrices().clear();
        List<GPCSubscriptionOfferDetails> offers = skuDetails.getSubscriptionOfferDetails();
        if (offers != null) {
            for (GPCSubscriptionOfferDetails offer : offers) {
                // Only the first offer with an original contract sets the base contract; later
                // offers add only promotions.
                if (contract == null && offer.getOriginalContract() != null) {
                    contract = GPCGameItemPricingContract.create(offer.getToken(), offer.getTags(), offer.getOriginalContract());
                }
                // Every promotion of every offer is added, in offer order.
                for (GPCSubscriptionOfferDetails.Contract promotion : offer.getPromotionContracts()) {
                    pricingGroup.getPromotionPrices().add(new GPCGameItemPromotionPricing(
                            GPCGameItemPricingContract.create(offer.getToken(), offer.getTags(), promotion), source));
                }
            }
        }
        // The contract stays null for in-app items or when no offer has an original contract.
        getPricing().createInStorePrice(skuDetails.createGameItemPriceProxy(), contract, source);
        // The purchase must already be set, as createFromJsonV2 does, or this line throws.
        purchase.setThirdPlatformCurrencyPrice(skuDetails.getPrice());
        purchase.setThirdPlatformOriginalCurrencyPrice(skuDetails.getOriginalPrice());
        purchase.setThirdPlatformPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
        // Micros are millionths of the price, so 1990000 means 1.99 in the price currency.
        purchase.setGooglePlayPriceAmountMicros(skuDetails.getPriceAmountMicros());
    }

    public Integer getId() {
        return id;
    }

    /** The store's product id of this item. */
    public String getProductId() {
        // A null id gives the text "null".
        return String.valueOf(id);
    }

    public String getTitle() {
        return title;
    }

    public int getCategory() {
        return category;
    }

    public int getItemType() {
        return itemType;
    }

    public boolean isSubscription() {
        return itemType != 1;
    }

    public GPCGameItemPurchase getPurchase() {
        return purchase;
    }

    public GPCGameItemPricing getPricing() {
        return pricingGroup.getPrice();
    }

    public GPCGameItemPricingGroup getPricingGroup() {
        return pricingGroup;
    }

    /** The price text chosen: the store's price, else the server's price, else the default text. */
    public GPCGameItemPriceTag getPriceTag() {
        return getPricing().getPriceTag();
    }

    public GPCGameItemDetails getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return "GPCGameItem{id=" + id + ", title=" + title + ", category=" + category + ", itemType=" + itemType + "}";
    }
}
