/*
 * Base for price tags built from a BaseStandardPrice: the amount for its resolved currency is
 * formatted as text, with an optional Locale for the number format. Missing or unavailable prices,
 * unknown currency codes and formatting failures all fall back to the localized default text. CNY
 * and RMB skip locale formatting and are printed as the raw double followed by the character 元.
 * The static create picks the cache or real-time subclass by price source.
 */
package com.garbelix.sdk.payment.bean.pricetag;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPriceTag;
import com.garbelix.sdk.payment.bean.price.BaseStandardPrice;
import com.garbelix.sdk.payment.utils.PaymentLocalize;
import com.garbelix.util.LogUtils;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public abstract class BaseStandardPriceTag implements GPCGameItemPriceTag {

    public final static String TAG = "BaseStandardPriceTag";
    /**
     * While null, formatting uses the JVM default locale; setLocale only affects later calls.
     */
    public Locale locale = null;
    public BaseStandardPrice standardPrice;
    public int itemId;
    public PaymentLocalize paymentLocalize;

    public BaseStandardPriceTag(int itemId, BaseStandardPrice standardPrice, PaymentLocalize paymentLocalize) {
        this.itemId = itemId;
        this.standardPrice = standardPrice;
        this.paymentLocalize = paymentLocalize;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public String getOriginalPriceText() {
        if (standardPrice == null) {
            LogUtils.d(TAG, itemId + " standardPrice is null.");
            return paymentLocalize.getGameItemDefaultPriceTagText();
        } else if (!standardPrice.isAvailable()) {
            LogUtils.d(TAG, itemId + " standardPrice isAvailable false.");
            return paymentLocalize.getGameItemDefaultPriceTagText();
        } else {
            String currency = standardPrice.getCurrency();
            LogUtils.d(TAG, itemId + " standardPrice.getCurrency() = " + currency);
            if ("CNY".equals(currency) || "RMB".equals(currency)) {
                // Plain double concatenation, so 6.0 prints as "6.0 元" with no rounding or
                // grouping.
                return standardPrice.getOriginalAmount() + " 元";
            } else {
                try {
                    // A code that Currency does not recognise throws here and lands in the catch
                    // below.
                    Currency _currency = Currency.getInstance(currency);
                    NumberFormat format = NumberFormat.getCurrencyInstance();
                    if (locale != null) {
                        format = NumberFormat.getCurrencyInstance(locale);
                    }
                    // The locale decides symbol placement and separators, while the currency sets
                    // the symbol and fraction digits; e.g. USD 1.99 in a US locale gives $1.99.
                    format.setCurrency(_currency);
                    return format.format(standardPrice.getOriginalAmount());
                } catch (Exception e) {
                    LogUtils.w(TAG, "itemId:" + itemId, e);
                    return paymentLocalize.getGameItemDefaultPriceTagText();
                }
            }
        }
    }

    @Override
    public String getText() {
        if (standardPrice == null) {
            LogUtils.d(TAG, itemId + " standardPrice is null.");
            return paymentLocalize.getGameItemDefaultPriceTagText();
        } else if (!standardPrice.isAvailable()) {
            LogUtils.d(TAG, itemId + " standardPrice isAvailable false.");
            return paymentLocalize.getGameItemDefaultPriceTagText();
        } else {
            String currency = standardPrice.getCurrency();
            LogUtils.d(TAG, itemId + " standardPrice.getCurrency() = " + currency);
            if ("CNY".equals(currency) || "RMB".equals(currency)) {
                return standardPrice.getAmount() + " 元";
            } else {
                double amount = standardPrice.getAmount();
                // A -1 here means the resolved currency has no price, and the default text is
                // shown.
                if (amount == -1) {
                    LogUtils.d(TAG, itemId + " standardPrice getAmount() is undefine currency.");
                    return paymentLocalize.getGameItemDefaultPriceTagText();
                }
                try {
                    Currency _currency = Currency.getInstance(currency);
                    NumberFormat format = NumberFormat.getCurrencyInstance();
                    if (locale != null) {
                        format = NumberFormat.getCurrencyInstance(locale);
                    }
                    format.setCurrency(_currency);
                    return format.format(amount);
                } catch (Exception e) {
                    LogUtils.w(TAG, "itemId:" + itemId, e);
                    return paymentLocalize.getGameItemDefaultPriceTagText();
                }
            }
        }
    }

    @Override
    public boolean isDiscounted() {
        if (standardPrice == null) {
            return false;
        } else {
            // BaseStandardPrice returns getAmount as its original amount, so this compares the
            // amount with itself.
            return standardPrice.getAmount() != standardPrice.getOriginalAmount();
        }
    }

    public static BaseStandardPriceTag create(int itemId, BaseStandardPrice standardPrice, PaymentLocalize paymentLocalize, GPCGameItemPriceSource priceSource) {
        BaseStandardPriceTag standardPriceTag;
        if(GPCGameItemPriceSource.GPCGameItemPriceSourceCache == priceSource) {
            standardPriceTag = new StandardPriceTagCache(itemId, standardPrice, paymentLocalize);
        } else if(GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime == priceSource) {
            standardPriceTag = new StandardPriceTag(itemId, standardPrice, paymentLocalize);
        } else {
            // Unknown or null sources are logged and fall back to the cache tag.
            LogUtils.e(TAG, "UNKNOWN:" + priceSource);
            standardPriceTag = new StandardPriceTagCache(itemId, standardPrice, paymentLocalize);
        }
        return standardPriceTag;
    }


}
