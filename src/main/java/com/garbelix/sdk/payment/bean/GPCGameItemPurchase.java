/*
 * Keeps per-item price data: a per-currency price table held as a raw JSON string, a USD price, a
 * memo, a currency picked by country detection, and Google Play and third-party price fields that
 * only their setters fill. The two factories read different key sets, and both default a missing
 * table to "" and a missing USD price to 0.0. Every price lookup parses the raw table again and
 * indexes it by currency name. getPrice and getFormattedPrice both go through getPriceByCurrency,
 * which throws when the table has no entry for that currency.
 */
package com.garbelix.sdk.payment.bean;

import android.text.TextUtils;

import com.garbelix.sdk.annotation.FiledDocItem;
import com.garbelix.util.LogUtils;

import java.io.Serializable;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class GPCGameItemPurchase implements Serializable {
    @FiledDocItem(description = "平台配置的 USD 价格")
    @Deprecated
    private double USDPrice;

    @FiledDocItem(description = "根据手机本地的语言（地区）获取相应的币种，默认为 USD")
    @Deprecated
    private GPCCurrency.Currency currency;

    @FiledDocItem(description = "平台配置的币种与价格的原始数据")
    @Deprecated
    private String priceRawConfig;

    @FiledDocItem(description = "Google Play 平台以微单位显示的价格。")
    @Deprecated
    private long googlePlayPriceAmountMicros;

    // 第三方支付平台的本地币种的价格 有可能为空
    @Deprecated
    private String thirdPlatformCurrencyPrice;
    // 第三方支付平台的原始本地币种价格，带有地区特征
    @Deprecated
    private String thirdPlatformOriginalCurrencyPrice;
    // 第三方支付平台货币代码
    @Deprecated
    private String thirdPlatformPriceCurrencyCode;
    @Deprecated
    private String memo;

    public static final String TAG = "GPCGameItemPurchase";

    @Deprecated
    public static synchronized GPCGameItemPurchase createFromJSON(JSONObject obj) throws JSONException {
        GPCGameItemPurchase gpcGameItemPurchase = new GPCGameItemPurchase();
        if (!obj.isNull("pcc_price_cfg")) {
            gpcGameItemPurchase.priceRawConfig = obj.getString("pcc_price_cfg");
        } else {
            gpcGameItemPurchase.priceRawConfig = "";
        }
        gpcGameItemPurchase.memo = obj.getString("pcc_memo");
        if (!obj.isNull("pcc_price_usd")) {
            gpcGameItemPurchase.USDPrice = Double.parseDouble(obj.getString("pcc_price_usd"));
        } else {
            gpcGameItemPurchase.USDPrice = 0.0;
        }

        gpcGameItemPurchase.currency = GPCCurrency.detectByCountry(GPCCurrency.Currency.USD);
        return gpcGameItemPurchase;
    }

    /**
     * Reads the unprefixed keys and no memo, so getMemo returns null for objects built here.
     */
    public static synchronized GPCGameItemPurchase createFromJsonV2(JSONObject obj) throws JSONException {
        GPCGameItemPurchase gpcGameItemPurchase = new GPCGameItemPurchase();
        if (!obj.isNull("price_cfg")) {
            gpcGameItemPurchase.priceRawConfig = obj.getString("price_cfg");
        } else {
            gpcGameItemPurchase.priceRawConfig = "";
        }
        if (!obj.isNull("price_usd")) {
            gpcGameItemPurchase.USDPrice = Double.parseDouble(obj.getString("price_usd"));
        } else {
            gpcGameItemPurchase.USDPrice = 0.0;
        }

        gpcGameItemPurchase.currency = GPCCurrency.detectByCountry(GPCCurrency.Currency.USD);
        return gpcGameItemPurchase;
    }

    @Deprecated
    public final Double lookUpCurrencyPrice(String currencyCode) {
        LogUtils.i(TAG, "lookUpCurrencyPrice for " + currencyCode);
        Double result = null;
        try {
            if (TextUtils.isEmpty(this.priceRawConfig)) {
                LogUtils.d(TAG, "priceRawConfig is null.");
                return null;
            }
            JSONObject cfg = new JSONObject(this.priceRawConfig);
            if (!cfg.isNull(currencyCode)) {
                result = cfg.getDouble(currencyCode);
            }
        } catch (JSONException ex) {
            LogUtils.e(TAG, "", ex);
            result = null;
        }
        return result;
    }

    @Deprecated
    public GPCCurrency.Currency getCurrency() {
        return currency;
    }

    @Deprecated
    public String getCurrencyDisplay() {
        return GPCCurrency.getDisplayName(currency);
    }

    @Deprecated
    public String getFormattedPrice() throws Exception {
        // Formats with the default locale's number format, so 1234.5 becomes "1,234.5" in an
        // English locale. This throws when the detected currency has no entry in the table.
        String formattedPrice = NumberFormat.getNumberInstance().format(getPriceByCurrency(currency));
        return formattedPrice;
    }

    @Deprecated
    public long getGooglePlayPriceAmountMicros() {
        return googlePlayPriceAmountMicros;
    }

    @Deprecated
    public synchronized String getMemo() {
        return memo;
    }

    @Deprecated
    public double getPrice() throws Exception {
        return getPriceByCurrency(currency);
    }

    @Deprecated
    public double getPriceByCurrency(GPCCurrency.Currency currency) throws Exception {
        Double price = lookUpCurrencyPrice(currency.name());
        if (price == null) {
            throw new Exception(String.format("The price of %s is not found", currency.name()));
        }
        return price;
    }

    @Deprecated
    public String getPriceRawConfig() {
        return priceRawConfig;
    }

    @Deprecated
    public synchronized String getThirdPlatformCurrencyPrice() {
        return this.thirdPlatformCurrencyPrice;
    }

    @Deprecated
    public String getThirdPlatformOriginalCurrencyPrice() {
        return thirdPlatformOriginalCurrencyPrice;
    }

    @Deprecated
    public String getThirdPlatformPriceCurrencyCode() {
        return this.thirdPlatformPriceCurrencyCode;
    }

    @Deprecated
    public double getUSDPrice() {
        return USDPrice;
    }

    @Deprecated
    public void setCurrency(GPCCurrency.Currency currency) {
        this.currency = currency;
    }

    @Deprecated
    public void setGooglePlayPriceAmountMicros(long googlePlayPriceAmountMicros) {
        this.googlePlayPriceAmountMicros = googlePlayPriceAmountMicros;
    }

    @Deprecated
    public synchronized void setThirdPlatformCurrencyPrice(String price) {
        this.thirdPlatformCurrencyPrice = price;
    }

    @Deprecated
    public void setThirdPlatformOriginalCurrencyPrice(String price) {
        this.thirdPlatformOriginalCurrencyPrice = price;
    }

    @Deprecated
    public void setThirdPlatformPriceCurrencyCode(String priceCurrencyCode) {
        this.thirdPlatformPriceCurrencyCode = priceCurrencyCode;
    }
}
