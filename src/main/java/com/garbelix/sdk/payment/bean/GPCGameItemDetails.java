/*
 * Holds an item's raw JSON alongside a map of extra string fields, with a lookup that turns a
 * missing key into an empty string.
 */
package com.garbelix.sdk.payment.bean;

import java.util.HashMap;
import java.util.Map;

public class GPCGameItemDetails {
    public String json;
    public Map<String, String> extendFields = new HashMap<>();

    /**
     * 拓展字段
     */
    public Map<String, String> getExtendFields() {
        return extendFields;
    }

    /**
     * 讀取拓展字段中的資料
     * @return 若有拓展字段名稱，即string的資料，反之為空字串
     */
    public String getFiled(String key) {
        // Checking containsKey first makes an absent key return "" instead of null, but a key that
        // is present with a null value still returns null.
        if (!extendFields.containsKey(key)) {
            return "";
        }
        return extendFields.get(key);
    }

    /**
     * 取得原始的json
     * @return json
     */
    public String getJson() {
        return json;
    }

    public void setExtendFields(Map<String, String> extendFields) {
        this.extendFields = extendFields;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
