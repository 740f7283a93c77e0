/*
 * Holds one store product's listing data in a single shape. It can be built from a billing-library
 * SkuDetails, a ProductVo or a ProductInfo, or read back from its own JSON. Each constructor
 * copies the shared price, title and type fields and stores store-only extras as strings in
 * extendFields. toJson writes the fields, extras and subscription offers into a JSON object tagged
 * with _version, and createfromJson reads that format into a new instance, logging rather than
 * throwing on bad input. createGameItemPriceProxy exposes the price fields through the
 * GameItemPriceProxy interface.
 */
package com.garbelix.sdk.payment.bean;

import com.android.billingclient.api.SkuDetails;
import com.garbelix.sdk.payment.bean.price.GameItemPriceProxy;
import com.garbelix.util.LogUtils;
import com.huawei.hms.iap.entity.ProductInfo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPCPaymentClientSkuDetails {
    /**
     * Log tag passed to LogUtils.e by each catch block below.
     */
    public static final String logTag = "GPCPaymentClientSkuDeta";
    /**
     * Written as _version by toJson; createfromJson requires that key to hold an int but does not
     * compare it with this value.
     */
    public static final int jsonVersion = 1;

    /**
     * Filled differently per constructor: from the caller's productType for SkuDetails, from the
     * store type for ProductVo, and from the ProductInfo price type number turned to text.
     */
    public String itemType;
    public String sku;
    /**
     * Comes from the store object for SkuDetails and ProductVo, but from the caller's productType
     * for ProductInfo.
     */
    public String type;
    public String price;
    /**
     * Price in millionths of the currency unit, so a price of 11.67 is 11670000; it is 0 when
     * never set.
     */
    public long priceAmountMicros;
    public String originalPrice;
    public long originalPriceAmountMicros;
    public String priceCurrencyCode;
    public String title;
    public String description;
    /**
     * Raw store JSON for SkuDetails and ProductVo, and an empty string for ProductInfo; toString
     * prints this rather than the toJson output.
     */
    public String json;
    /**
     * Stays null, not empty, when no offers were set or the parsed JSON had no
     * subscriptionOfferDetails key.
     */
    public List<GPCSubscriptionOfferDetails> subscriptionOfferDetails; //订阅优惠信息

    /**
     * Store-specific extras keyed by the store getter's name, with values kept as strings; toJson
     * nests them under _extendJsonObject.
     */
    public Map<String, String> extendFields = new HashMap<>();

    /**
     * Leaves every field null or 0 and extendFields empty; createfromJson starts from this and
     * fills it from JSON.
     */
    public GPCPaymentClientSkuDetails() {
    }

    /**
     * Parses the format written by toJson into a new instance and never returns null. Keys that
     * are absent or JSON null leave their field at its default. Any exception, such as a missing
     * or non-int _version or a value of the wrong type, is logged. The instance is then returned
     * with only the fields read before the failure set.
     */
    public static GPCPaymentClientSkuDetails createfromJson(String json) {
        GPCPaymentClientSkuDetails purchase = new GPCPaymentClientSkuDetails();
        JSONObject object;
        try {
            object = new JSONObject(json);

            // The value is discarded; the call only sends parsing to the catch when _version is
            // missing or not an int, so such input yields an instance with every field at its
            // default.
            object.getInt("_version");

            if (!object.isNull("itemType")) {
                purchase.itemType = object.getString("itemType");
            }
            if (!object.isNull("sku")) {
                purchase.sku = object.getString("sku");
            }
            if (!object.isNull("type")) {
                purchase.type = object.getString("type");
            }
            if (!object.isNull("price")) {
                purchase.price = object.getString("price");
            }
            if (!object.isNull("priceAmountMicros")) {
                purchase.priceAmountMicros = object.getLong("priceAmountMicros");
            }
            if (!object.isNull("originalPrice")) {
                purchase.originalPrice = object.getString("originalPrice");
            }
            if (!object.isNull("originalPriceAmountMicros")) {
                purchase.originalPriceAmountMicros = object.getLong("originalPriceAmountMicros");
            }
            if (!object.isNull("priceCurrencyCode")) {
                purchase.priceCurrencyCode = object.getString("priceCurrencyCode");
            }
            if (!object.isNull("title")) {
                purchase.title = object.getString("title");
            }
            if (!object.isNull("description")) {
                purchase.description = object.getString("description");
            }
            if (!object.isNull("json")) {
                purchase.json = object.getString("json");
            }
            if (!object.isNull("_extendJsonObject")) {
                JSONObject extendJsson = object.getJSONObject("_extendJsonObject");
                Iterator<String> keys = extendJsson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString turns non-string values into their text, so a number inside the
                    // extras object still loads as a string.
                    String value = extendJsson.getString(key);
                    purchase.extendFields.put(key, value);
                }
            }

            // 解析订阅优惠信息
            if (!object.isNull("subscriptionOfferDetails")) {
                // Created before the loop, so an empty array yields an empty list rather than
                // null.
                purchase.subscriptionOfferDetails = new ArrayList<>();
                JSONArray detailsArray = object.getJSONArray("subscriptionOfferDetails");
                for (int i = 0; i < detailsArray.length(); i++) {
                    JSONObject detailsJson = detailsArray.getJSONObject(i);
                    GPCSubscriptionOfferDetails details = new GPCSubscriptionOfferDetails();
                    // Added before its fields are read, so if a later key in this offer fails to
                    // parse, the partly filled offer stays in the list.
                    purchase.subscriptionOfferDetails.add(details);
                    if (!detailsJson.isNull("token")) {
                        details.setToken(detailsJson.getString("token"));
                    }
                    if (!detailsJson.isNull("tags")) {
                        JSONArray tagsArray = detailsJson.getJSONArray("tags");
                        List<String> tags = new ArrayList<>();
                        for (int j = 0; j < tagsArray.length(); j++) {
                            tags.add(tagsArray.getString(j));
                        }
                        details.setTags(tags);
                    }
                    if (!detailsJson.isNull("type")) {
                        details.setType(detailsJson.getInt("type"));
                    }
                    // toJson writes the original contract's fields flat into the offer object, and
                    // only when that contract exists, so the presence of price marks that a
                    // contract was saved.
                    if (!detailsJson.isNull("price")) {
                        GPCSubscriptionOfferDetails.Contract contract = new GPCSubscriptionOfferDetails.Contract();
                        if (!detailsJson.isNull("price")) {
                            contract.setPrice(detailsJson.getString("price"));
                        }
                        if (!detailsJson.isNull("priceAmountMicros")) {
                            contract.setPriceAmountMicros(detailsJson.getLong("priceAmountMicros"));
                        }
                        if (!detailsJson.isNull("currencyCode")) {
                            contract.setCurrencyCode(detailsJson.getString("currencyCode"));
                        }
                        if (!detailsJson.isNull("billingCycleCount")) {
                            contract.setBillingCycleCount(detailsJson.getInt("billingCycleCount"));
                        }
                        if (!detailsJson.isNull("billingPeriod")) {
                            contract.setBillingPeriod(detailsJson.getString("billingPeriod"));
                        }
                        if (!detailsJson.isNull("recurrenceMode")) {
                            contract.setRecurrenceMode(detailsJson.getInt("recurrenceMode"));
                        }
                        details.setOriginalContract(contract);
                    }
                }
            }
        } catch (Exception e) {
            // The error is swallowed; callers cannot tell a failed parse from a sparse one except
            // by checking fields such as sku.
            LogUtils.e(logTag, "", e);
        }
        return purchase;
    }

    /**
     * A null value is skipped, so any earlier value under the same name is kept rather than
     * removed.
     */
    public void putExtendField(String name, String value) {
        if (value != null) {
            extendFields.put(name, value);
        }
    }

    /**
     * Each proxy method calls this object's getter at call time, so later setter changes show
     * through the proxy; it holds no copy of the prices.
     */
    public GameItemPriceProxy createGameItemPriceProxy() {
        return new GameItemPriceProxy() {
            @Override
            public String getOriginalPrice() {
                return GPCPaymentClientSkuDetails.this.getOriginalPrice();
            }

            @Override
            public long getOriginalPriceAmountMicros() {
                return GPCPaymentClientSkuDetails.this.getOriginalPriceAmountMicros();
            }

            @Override
            public String getPrice() {
                return GPCPaymentClientSkuDetails.this.getPrice();
            }

            @Override
            public long getPriceAmountMicros() {
                return GPCPaymentClientSkuDetails.this.getPriceAmountMicros();
            }

            @Override
            public String getPriceCurrencyCode() {
                return GPCPaymentClientSkuDetails.this.getPriceCurrencyCode();
            }
        };
    }

    /**
     * 获取商品描述
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * 获取扩展字段
     */
    public Map<String, String> getExtendFields() {
        // Returns the live map, so changes made through it are seen by toJson.
        return extendFields;
    }

    /**
     * 本支付SDK中商品详情对象的Json串
     *
     * @return the json
     */
    public String getJson() {
        return json;
    }

    /**
     * 获取商品原始价格，例如：₨11.67
     *
     * @return the 原价
     */
    public String getOriginalPrice() {
        return originalPrice;
    }

    /**
     * 获取商品原始价格的数量值，默认货币单位为Micros，例如：11670000
     *
     * @return the 原价 micros数量
     */
    public long getOriginalPriceAmountMicros() {
        return originalPriceAmountMicros;
    }

    /**
     * 获取商品价格，例如：₨11.67
     *
     * @return the 商品价格
     */
    public String getPrice() {
        return price;
    }

    /**
     * 获取商品价格的数量值，默认货币单位为Micros，例如：11670000
     *
     * @return the 商品价格 micros数量
     */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /**
     * 获取货币ISO4217编号，例如：PKR
     *
     * @return the 货币代码
     */
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * 获取商品的SKU，例如：com.garbelix.helloworld.gs1
     *
     * @return the sku
     */
    public String getSku() {
        return sku;
    }

    /**
     * 获取自动补货商品的多订阅信息
     */
    public List<GPCSubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    /**
     * 获取商品标题，例如：gs1
     *
     * @return the 商品名称
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获取商品类型，例如：inapp
     *
     * @return the 商品类型(内购商品:inapp | 订阅类商品:subscription)
     */
    public String getType() {
        return type;
    }

    /**
     * 设置商品描述
     *
     * @param description the new 商品描述
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 设置商品类型(内购商品:inapp | 订阅商品:subscription)
     *
     * @param productType the new 商品类型
     */
    public void setItemType(String productType) {
        this.itemType = productType;
    }

    /**
     * 设置本支付SDK中商品详情对象的Json串
     *
     * @param json the new 商品详情对象的Json串
     */
    public void setJson(String json) {
        this.json = json;
    }

    /**
     * 设置商品原始价格，例如：₨11.67
     *
     * @param originalPrice the new 原价
     */
    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * 设置商品原始价格的数量值，默认货币单位为Micros，例如：11670000
     *
     * @param originalPriceAmountMicros the new 原价 micros数量
     */
    public void setOriginalPriceAmountMicros(long originalPriceAmountMicros) {
        this.originalPriceAmountMicros = originalPriceAmountMicros;
    }

    /**
     * 设置商品价格，例如：₨11.67
     *
     * @param price the new 商品价格
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * 设置商品价格的数量值，默认货币单位为Micros，例如：11670000
     *
     * @param priceAmountMicros the new 商品价格 micros数量
     */
    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    /**
     * 设置货币ISO4217编号，例如：PKR
     *
     * @param priceCurrencyCode the new 货币代码
     */
    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    /**
     * 设置商品Sku
     *
     * @param sku the new sku
     */
    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * 设置自动补货商品的多订阅信息
     *
     * @param subscriptionOfferDetails the new 订阅优惠信息
     */
    public void setSubscriptionOfferDetails(List<GPCSubscriptionOfferDetails> subscriptionOfferDetails) {
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    /**
     * Sets the title.
     *
     * @param title the new 商品名称
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the type.
     *
     * @param type the new 类型
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Builds the JSON that createfromJson reads. org.json's put removes the key for a null value,
     * so null string fields are left out and load back as null. Any exception is logged, and the
     * JSON built up to that point is still returned.
     */
    public String toJson() {
        JSONObject producrJosn = new JSONObject();
        try {
            producrJosn.put("_version", jsonVersion);
            producrJosn.put("itemType", itemType);
            producrJosn.put("sku", sku);
            producrJosn.put("type", type);
            producrJosn.put("price", price);
            producrJosn.put("priceAmountMicros", priceAmountMicros);
            producrJosn.put("originalPrice", originalPrice);
            producrJosn.put("originalPriceAmountMicros", originalPriceAmountMicros);
            producrJosn.put("priceCurrencyCode", priceCurrencyCode);
            producrJosn.put("title", title);
            producrJosn.put("description", description);
            producrJosn.put("json", json);
            // The extras object is written even when the map is empty, as {}.
            JSONObject jsonObject = new JSONObject();
            Set<String> keySet = extendFields.keySet();
            for (String key : keySet) {
                jsonObject.put(key, extendFields.get(key));
            }
            producrJosn.put("_extendJsonObject", jsonObject);

            // A null or empty offer list writes no key, so after createfromJson the list is null
            // in both cases.
            if (subscriptionOfferDetails != null && subscriptionOfferDetails.size() != 0) {
                JSONArray detailsArray = new JSONArray();
                for (GPCSubscriptionOfferDetails subscriptionOfferDetail : subscriptionOfferDetails) {
                    JSONObject detailJsonObject = new JSONObject();
                    detailJsonObject.put("token", subscriptionOfferDetail.getToken());
                    // Null or empty tags are left out and load back as null.
                    if (subscriptionOfferDetail.getTags() != null && subscriptionOfferDetail.getTags().size() != 0) {
                        detailJsonObject.put("tags", new JSONArray(subscriptionOfferDetail.getTags()));
                    }
                    // Type is written for every offer, even one with no contracts.
                    detailJsonObject.put("type", subscriptionOfferDetail.getType());
                    if (subscriptionOfferDetail.getOriginalContract() != null) {
                        GPCSubscriptionOfferDetails.Contract contract = subscriptionOfferDetail.getOriginalContract();
                        detailJsonObject.put("price", contract.getPrice());
                        detailJsonObject.put("priceAmountMicros", contract.getPriceAmountMicros());
                        detailJsonObject.put("currencyCode", contract.getCurrencyCode());
                        detailJsonObject.put("billingCycleCount", contract.getBillingCycleCount());
                        detailJsonObject.put("billingPeriod", contract.getBillingPeriod());
                        detailJsonObject.put("recurrenceMode", contract.getRecurrenceMode());
                    }
                    // Each promotion contract becomes an object with the same six keys as the
                    // original contract, collected in a promotionContracts array.
                    if (subscriptionOfferDetail.getPromotionContracts() != null && subscriptionOfferDetail.getPromotionContracts().size() != 0) {
                        JSONArray promotionArray = new JSONArray();
                        for (GPCSubscriptionOfferDetails.Contract promotionContract : subscriptionOfferDetail.getPromotionContracts()) {
                            JSONObject promotionContractJson = new JSONObject();
                            promotionContractJson.put("price", promotionContract.getPrice());
                            promotionContractJson.put("priceAmountMicros", promotionContract.getPriceAmountMicros());
                            promotionContractJson.put("currencyCode", promotionContract.getCurrencyCode());
                            promotionContractJson.put("billingCycleCount", promotionContract.getBillingCycleCount());
                            promotionContractJson.put("billingPeriod", promotionContract.getBillingPeriod());
                            promotionContractJson.put("recurrenceMode", promotionContract.getRecurrenceMode());
                            promotionArray.put(promotionContractJson);
                        }
                        detailJsonObject.put("promotionContracts", promotionArray);
                    }
                    detailsArray.put(detailJsonObject);
                }
                producrJosn.put("subscriptionOfferDetails", detailsArray);
            }
        } catch (Exception e) {
            LogUtils.e(logTag, "", e);
        }
        return producrJosn.toString();
    }

    @Override
    public String toString() {
        // Uses the raw store JSON, so an object built from ProductInfo prints only the prefix.
        return "SkuDetails:" + json;
    }

    /**
     * Stores the number as decimal text, for example 3 as "3"; unlike the String overload, a value
     * is always stored.
     */
    public void putExtendField(String name, int value) {
        extendFields.put(name, value + "");
    }

    /**
     * Copies the shared fields from a SkuDetails, with itemType taken from the caller and json set
     * to the library's original JSON.
     */
    public GPCPaymentClientSkuDetails(String productType, SkuDetails skuDetail) throws JSONException {
        this.itemType = productType;
        this.sku = skuDetail.getSku();
        this.type = skuDetail.getType();
        this.price = skuDetail.getPrice();
        this.priceAmountMicros = skuDetail.getPriceAmountMicros();
        this.priceCurrencyCode = skuDetail.getPriceCurrencyCode();
        this.originalPrice = skuDetail.getOriginalPrice();
        this.originalPriceAmountMicros = skuDetail.getOriginalPriceAmountMicros();
        this.title = skuDetail.getTitle();
        this.description = skuDetail.getDescription();
        this.json = skuDetail.getOriginalJson();
        // Extras are gathered after the main fields, so a throw from any getter here is logged,
        // skips the later extras and leaves the fields above set.
        try {
            putExtendField("getFreeTrialPeriod", skuDetail.getFreeTrialPeriod());
            putExtendField("getIntroductoryPrice", skuDetail.getIntroductoryPrice());
            // Numbers are joined to an empty string to become text and go through the String
            // overload.
            putExtendField("getIntroductoryPriceAmountMicros", skuDetail.getIntroductoryPriceAmountMicros() + "");
            putExtendField("getIntroductoryPriceCycles", skuDetail.getIntroductoryPriceCycles() + "");
            putExtendField("getIntroductoryPricePeriod", skuDetail.getIntroductoryPricePeriod() + "");
            putExtendField("getSubscriptionPeriod", skuDetail.getSubscriptionPeriod() + "");
        } catch (Exception e) {
            LogUtils.e(logTag, "", e);
        }
    }

    /**
     * Works like the int overload for long values, for example 11670000 becomes "11670000".
     */
    public void putExtendField(String name, long value) {
        extendFields.put(name, value + "");
    }

    /**
     * Copies a ProductVo, using its type for both itemType and type and its one price string for
     * both price and originalPrice.
     */
    public GPCPaymentClientSkuDetails(ProductVo vo) {
        this.itemType = vo.getType();
        this.sku = vo.getItemId();
        this.type = vo.getType();
        this.price = vo.getItemPriceString();
        this.priceCurrencyCode = vo.getCurrencyCode();
        try {
            // The decimal price is scaled to micros and cast, which drops any fraction instead of
            // rounding; 11.67 becomes 11670000. If this block throws, the remaining of these three
            // fields keep their defaults.
            this.priceAmountMicros = (long) (vo.getItemPrice() * 1000000);
            this.originalPrice = vo.getItemPriceString();
            this.originalPriceAmountMicros = (long) (vo.getItemPrice() * 1000000);
        } catch (Exception e) {
            LogUtils.e(logTag, "", e);
        }
        this.title = vo.getItemName();
        this.description = vo.getItemDesc();
        this.json = vo.getJsonString();
        try {
            putExtendField("getFreeTrialPeriod", vo.getFreeTrialPeriod());
            putExtendField("getSubscriptionDurationMultiplier", vo.getSubscriptionDurationMultiplier());
            putExtendField("getSubscriptionDurationUnit", vo.getSubscriptionDurationUnit());
        } catch (Exception e) {
            LogUtils.e(logTag, "", e);
        }
    }

    /**
     * Copies a ProductInfo; unlike the other constructors, itemType is the store's numeric price
     * type as text and type comes from the caller.
     */
    public GPCPaymentClientSkuDetails(String productType, ProductInfo productInfo) {
        this.itemType = productInfo.getPriceType() + "";
        this.sku = productInfo.getProductId();
        this.type = productType;
        this.price = productInfo.getPrice();
        this.priceAmountMicros = productInfo.getMicrosPrice();
        this.priceCurrencyCode = productInfo.getCurrency();
        this.originalPrice = productInfo.getOriginalLocalPrice();
        this.originalPriceAmountMicros = productInfo.getOriginalMicroPrice();
        this.description = productInfo.getProductDesc();
        this.title = productInfo.getProductName();
        // No raw store JSON is kept for this source; the empty string keeps getJson from returning
        // null.
        this.json = "";
        try {
            // A throw from any getter stops the remaining extras but keeps the main fields set
            // above.
            putExtendField("getSubFreeTrialPeriod", productInfo.getSubFreeTrialPeriod());
            putExtendField("getSubPeriod", productInfo.getSubPeriod());
            putExtendField("getSubGroupId", productInfo.getSubGroupId());
            putExtendField("getSubProductLevel", productInfo.getSubProductLevel());
            putExtendField("getSubSpecialPeriod", productInfo.getSubSpecialPeriod());
            putExtendField("getSubGroupTitle", productInfo.getSubGroupTitle());
            putExtendField("getSubSpecialPeriodCycles", productInfo.getSubSpecialPeriodCycles());
            putExtendField("getSubSpecialPrice", productInfo.getSubSpecialPrice());
            putExtendField("getSubSpecialPriceMicros", productInfo.getSubSpecialPriceMicros());
            putExtendField("getOfferUsedStatus", productInfo.getOfferUsedStatus());
        } catch (Exception e) {
            LogUtils.e(logTag, "", e);
        }
    }
}
