/*
 * Base for prices configured per currency: a map from currency code to amount is filled from a
 * JSON price_cfg object, and the amount shown is the map entry for a chosen currency. getCurrency
 * picks the code in this order: a cached code, then an explicitly set one, then the device
 * locale's currency if the map has it, else USD. getAmount looks that code up and caches the
 * result. Both caches are cleared whenever the map or the current currency changes, and a missing
 * price is signalled by -1 rather than an exception.
 */
package com.garbelix.sdk.payment.bean.price;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.sdk.annotation.FiledDocItem;
import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPrice;
import com.garbelix.sdk.payment.bean.GPCGameItemPricingContract;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseStandardPrice implements GPCGameItemPrice {

    public static final String TAG = "StandardPriceCache";

    public static final String DEFAULT_CURRENCY = "USD";

    /**
     * Static, so switching it changes caching for all instances at once; when false, getCurrency
     * and getAmount recompute on every call but still write the cache fields.
     */
    public static boolean cacheEnabled = true;

    public int itemId;

    /**
     * key: 货币类型 value: 价格
     */
    public Map<String, Double> currencyToPriceMap = new HashMap<>();

    @FiledDocItem(description = "当前币种")
    public String currrentCurrency = "";

    @FiledDocItem(description = "缓存币种")
    public String cacheCurrency = "";

    /**
     * Guards cacheAmount; -1 is both the reset value and the not-found result, so a cached -1 is
     * returned without a new lookup.
     */
    public boolean isCacheAmountValid = false;
    public double cacheAmount = -1;

    public Map<String, Double> getCurrencyToPriceMap() {
        return currencyToPriceMap;
    }

    /**
     * Availability means the resolved currency has an entry in the map; as a side effect this call
     * fills the amount cache and, when it recomputes, the currency cache.
     */
    public boolean isAvailable() {
        return getAmount() != -1;
    }

    public void setCurrrentCurrency(String currrency) {
        // The comparison runs before the empty check, so a null argument also clears the cache and
        // is then stored as an empty string.
        if (!this.currrentCurrency.equals(currrency)) {
            clearCache();
        }

        if (TextUtils.isEmpty(currrency)) {
            this.currrentCurrency = "";
        } else {
            this.currrentCurrency = currrency;
        }
    }

    /**
     * Returns -1 both when the code is absent and when it maps to a null value, but logs only in
     * the first case.
     */
    public double getPriceForCurrency(String currency) {
        if (!currencyToPriceMap.containsKey(currency)) {
            LogUtils.e(TAG, itemId + " Not found " + currency + " price in Standard price." +
                    "Please config it in platform.");
            return -1;
        }
        Double price = currencyToPriceMap.get(currency);
        if (price == null) return -1;
        return price;
    }

    @Override
    public double getAmount() {
        if (isCacheAmountValid && cacheEnabled) {
            LogUtils.d("cacheAmount:" + cacheAmount);
            return cacheAmount;
        } else {
            // Recomputes through getCurrency, which may consult the locale and always refreshes
            // cacheCurrency.
            cacheAmount = getPriceForCurrency(getCurrency());
            isCacheAmountValid = true;
            return cacheAmount;
        }
    }

    @Override
    public String getCurrency() {
        String currency = DEFAULT_CURRENCY;
        // A previously resolved code wins until clearCache runs, e.g. when setCurrrentCurrency is
        // given a different value or the map is replaced.
        if (!TextUtils.isEmpty(cacheCurrency) && cacheEnabled) {
            currency = cacheCurrency;
            LogUtils.d("cacheCurrency:" + cacheCurrency);
        } else {
            LogUtils.d("currrentCurrency:" + currrentCurrency);
            if (!TextUtils.isEmpty(currrentCurrency)) {
                currency = currrentCurrency;
            } else {
                String temp = DEFAULT_CURRENCY;
                Context context = null;
                if(ModulesManager.getContext() != null) {
                    context = ModulesManager.getContext();
                }
                if (context != null) {

                   Locale locale;
                    // API 24 and above expose a locale list whose first entry is the primary one;
                    // older versions use the single locale field.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        locale = context.getResources().getConfiguration().getLocales().get(0);
                    } else {
                        locale = context.getResources().getConfiguration().locale;
                    }
                    // Currency.getInstance throws for locales without a supported country, so any
                    // failure falls back to USD.
                    try {
                        Currency _currency = Currency.getInstance(locale);
                        temp = _currency.getCurrencyCode();
                    } catch (Exception e) {
                        temp = DEFAULT_CURRENCY;
                    }
                } else {
                    LogUtils.e(TAG, "context is null.");
                }
                // The locale's code is used only if the map has a price for it; e.g. a locale
                // giving EUR with a map of only USD and JPY leaves the currency at USD.
                if (!currencyToPriceMap.containsKey(temp)) {
                    LogUtils.i(TAG, itemId + " Not found " + temp + " price in Standard price.");
                } else {
                    currency = temp;
                }
            }
        }
        LogUtils.d("currency:" + currency);
        // Every path caches the resolved code, so later calls skip the locale lookup until
        // clearCache runs.
        cacheCurrency = currency;
        return currency;
    }

    @Override
    public double getOriginalAmount() {
        // Standard prices carry no separate original amount, so price tags comparing the two
        // values see no discount.
        return getAmount();
    }

    public boolean hasPriceFor(String currency) {
        return getPriceForCurrency(currency) != -1;
    }

    public int getItemId() {
        return itemId;
    }

    public void setCurrencyToPriceMap(Map<String, Double> currencyToPriceMap) {
        // Clears first so that an amount cached for the old map is not returned against the new
        // one.
        clearCache();
        this.currencyToPriceMap = currencyToPriceMap;
    }



    /**
     * The price source chooses the subclass as in the other factories; unknown sources are logged
     * and treated as cache.
     */
    public static synchronized BaseStandardPrice fromJson(int itemId, JSONObject jsonObject, GPCGameItemPriceSource priceSource) {
        try {

            BaseStandardPrice standardPrice;
            if(GPCGameItemPriceSource.GPCGameItemPriceSourceCache == priceSource) {
                standardPrice = new StandardPriceCache();
            } else if(GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime == priceSource) {
                standardPrice = new StandardPrice();
            } else {
                LogUtils.e(TAG, "UNKNOWN:" + priceSource);
                standardPrice = new StandardPriceCache();
            }

            standardPrice.itemId = itemId;
            // A missing or null price_cfg, or one with no keys, yields a price with an empty map,
            // so isAvailable returns false instead of the call failing.
            if (!jsonObject.isNull("price_cfg")) {

                JSONObject priceCfg = jsonObject.getJSONObject("price_cfg");
                Map<String, Double> currencyToPriceMap = new HashMap<>();
                JSONArray jsonArray = priceCfg.names();

                if (jsonArray != null) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        String type = (String) jsonArray.get(j);
                        // For input like {"USD":0.99,"JPY":120} each key becomes a map entry; a
                        // non-numeric value makes getDouble throw, which abandons the whole object
                        // and returns null.
                        currencyToPriceMap.put(type, priceCfg.getDouble(type));
                    }
                    standardPrice.setCurrencyToPriceMap(currencyToPriceMap);
                } else {
                    LogUtils.e(TAG, itemId + " not found any price in price_cfg.");
                }

            } else {
                LogUtils.e(TAG, itemId + " response data error. not found price_cfg.");
            }
            return standardPrice;
        } catch (JSONException e) {
            LogUtils.e(TAG, "itemId:" + itemId, e);
        }
        return null;
    }

    public void clearCache() {
        cacheCurrency = "";
        isCacheAmountValid = false;
        cacheAmount = -1;
    }



    @Override
    public GPCGameItemPricingContract getPriceContract() {
        // Standard prices carry no pricing contract, so callers always get null here.
        return null;
    }

}
