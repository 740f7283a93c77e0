/*
 * Prices an item from a configured currency-to-amount table and works out which currency to quote.
 * create parses the price_cfg object of the item JSON into that table on a cached or real-time
 * subclass. getCurrency chooses a currency and remembers it, and getAmount looks up and remembers
 * the amount for it. setCurrency, setCurrencyToPriceMap and cleanCache drop both remembered
 * values, so the next read recomputes them. An amount of -1 marks a missing price, and isAvailable
 * tests for it.
 */
package com.garbelix.tsh.pay.bean.price;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import com.garbelix.tsh.pay.GameItemPriceSource;
import com.garbelix.tsh.pay.bean.GPCGameItemPrice;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseStandardPrice implements GPCGameItemPrice {
    private static final String TAG = "StandardPriceCache";
    public int itemId;

    /**
     * Keys are currency names exactly as they appear in price_cfg.
     */
    public Map<String, Double> currencyToPriceMap = new HashMap<>();

    /**
     * Currency requested by the caller. Empty means one is derived from the device locale.
     */
    public String currrentCurrency = "";

    /**
     * Remembered results of getCurrency and getAmount. Empty, false and -1 mean nothing is
     * remembered.
     */
    public String cacheCurrency = "";
    public boolean isCacheAmountValid = false;
    public double cacheAmount = -1d;

    /**
     * Static, so it applies to every instance. While it is false, remembered values are never
     * returned, though they are still written.
     */
    public static boolean sIsCacheValid = true;


    public static final String USD = "USD";


    public void cleanCache() {
        cacheCurrency = "";
        isCacheAmountValid = false;
        cacheAmount = -1d;
    }

    public Map<String, Double> getCurrencyToPriceMap() {
        return currencyToPriceMap;
    }

    public int getItemId() {
        return itemId;
    }

    public void setCurrencyToPriceMap(Map<String, Double> currencyToPriceMap) {
        cleanCache();
        this.currencyToPriceMap = currencyToPriceMap;
    }

    @Override
    public double getAmount() {
        // Both flags must hold. Otherwise the amount is recomputed for the current currency and
        // remembered.
        if (isCacheAmountValid && sIsCacheValid) {
            LogUtils.d("cacheAmount:" + cacheAmount);
            return cacheAmount;
        }
        cacheAmount = getAmount(getCurrency());
        isCacheAmountValid = true;
        return cacheAmount;
    }

    @Override
    public double getOriginalAmount() {
        // The table holds one amount per currency, so the original amount always equals the
        // current amount.
        return getAmount();
    }

    @Override
    public String getCurrency() {
        if (!TextUtils.isEmpty(cacheCurrency) && sIsCacheValid) {
            LogUtils.d("cacheCurrency:" + cacheCurrency);
            return cacheCurrency;
        }

        LogUtils.d("currrentCurrency:" + currrentCurrency);
        String currency;
        // A caller-chosen currency is used even when the table has no entry for it, and getAmount
        // then returns -1. Only a locale-derived currency falls back to USD.
        if (!TextUtils.isEmpty(currrentCurrency)) {
            currency = currrentCurrency;
        } else {
            Context context = null;
            if (ModulesManager.getContext() != null) {
                context = ModulesManager.getContext();
            }
            if (context != null) {
                // From Android N, the first locale in the locale list is used. Older versions read
                // the single configuration locale.
                Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale;
                Currency cur = Currency.getInstance(locale);
                currency = cur.getCurrencyCode();
            } else {
                LogUtils.e(TAG, "context is null.");
                currency = USD;
            }

            // Example: a table of {USD: 0.99, EUR: 0.89} with a Japanese locale gives JPY, which
            // is missing, so USD and 0.99 are used.
            if (!currencyToPriceMap.containsKey(currency)) {
                LogUtils.i(TAG, itemId + " Not found " + currency + " price in Standard price.");
                currency = USD;
            }
        }
        LogUtils.d("currency:" + currency);
        cacheCurrency = currency;
        return currency;
    }

    /**
     * A missing key and a null value are treated alike: both give -1.
     */
    public double getAmount(String currency) {
        if (!currencyToPriceMap.containsKey(currency)) {
            LogUtils.e(TAG, itemId + " Not found " + currency + " price in Standard price.Please config it in platform.");
            return -1d;
        }
        Double amount = currencyToPriceMap.get(currency);
        if (amount == null) {
            return -1d;
        }
        return amount;
    }

    /**
     * Any change, including to or from empty, clears the remembered currency and amount, while
     * setting the same value keeps them. Null and empty both store empty.
     */
    public void setCurrency(String currency) {
        if (!this.currrentCurrency.equals(currency)) {
            cleanCache();
        }
        if (TextUtils.isEmpty(currency)) {
            this.currrentCurrency = "";
        } else {
            this.currrentCurrency = currency;
        }
    }

    public boolean isAvailable() {
        return getAmount() != -1d;
    }

    public boolean isAvailable(String currency) {
        return getAmount(currency) != -1d;
    }

    /**
     * Returns null when the JSON cannot be read, for example a non-numeric price value. A missing
     * or empty price_cfg still returns a price with an empty table, which then reports unavailable
     * because USD has no amount.
     */
    public static synchronized BaseStandardPrice create(int itemId, JSONObject config, GameItemPriceSource gameItemPriceSource) {
        try {
            BaseStandardPrice price;
            if (GameItemPriceSource.GPCGameItemPriceSourceCache == gameItemPriceSource) {
                price = new StandardPriceCache();
            } else if (GameItemPriceSource.GPCGameItemPriceSourceRealTime == gameItemPriceSource) {
                price = new StandardPrice();
            } else {
                LogUtils.e(TAG, "UNKNOWN:" + gameItemPriceSource);
                price = new StandardPriceCache();
            }
            price.itemId = itemId;


            if (!config.isNull("price_cfg")) {
                JSONObject standardPriceObj = config.getJSONObject("price_cfg");
                Map<String, Double> currencyToPriceMap = new HashMap<>();

                // names() is null for an empty object, leaving the table empty.
                JSONArray currencies = standardPriceObj.names();
                if (currencies != null) {
                    for (int i = 0; i < currencies.length(); ++i) {
                        String currency = (String) currencies.get(i);
                        double price_cfg = standardPriceObj.getDouble(currency);
                        currencyToPriceMap.put(currency, price_cfg);
                    }

                    price.setCurrencyToPriceMap(currencyToPriceMap);
                } else {
                    LogUtils.e(TAG, itemId + " not found any price in price_cfg.");
                }
            } else {
                LogUtils.e(TAG, itemId + " response data error. not found price_cfg.");
            }

            return price;
        } catch (JSONException e) {
            LogUtils.e(TAG, "itemId:" + itemId, e);
        }
        return null;
    }
}
