/*
 * Turns one agreement entry from a JSON response into a bean with id, title, type, label, version,
 * settings-page flag, inner version, URL and an optional text style. createFromJson reads "id"
 * strictly and every other field leniently, so missing optional keys become empty strings or 0. A
 * style block is parsed attribute by attribute, each falling back on its own, while a failure at
 * the id or style object level stops parsing and returns whatever was set so far.
 */
package com.garbelix.sdk.norlaro.bean;

import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议数据对象
 */
public class GPCAgreement {

    public static final String LOG_TAG = "GPCAgreement";
    /**
     * Non-null defaults, so a partly parsed agreement still yields empty strings and zeros instead
     * of nulls.
     */
    public int id = 0;
    public String title = "";
    public int type = 0;

    public String version = "";
    public boolean showInSettingPage = false;
    public int innerVersion = 0;
    /**
     * Stays null unless the JSON has a "style" key that holds an object.
     */
    public GPCPolicyTextStyle policyTextStyle;
    public String localizedName = "";
    public String url = "";

    /**
     * 从 JSON 创建协议对象
     *
     * @param jsonObject 协议 JSON
     * @return 协议对象，jsonObject 为 null 时返回 null
     */
    public static GPCAgreement createFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        GPCAgreement agreement = new GPCAgreement();

        try {
            // getInt throws when "id" is missing or not numeric; the outer catch then returns an
            // agreement with every field still at its default.
            agreement.setId(jsonObject.getInt("id"));
            agreement.setTitle(jsonObject.optString("title"));
            agreement.setType(jsonObject.optInt("type"));
            // The display name comes from the "typeLabel" key, not from "title".
            agreement.setLocalizedName(jsonObject.optString("typeLabel"));
            agreement.setVersion(jsonObject.optString("version"));
            // Only the exact value 1 counts as shown: 1 gives true, while 2, 0 or a missing key
            // give false.
            agreement.setShowInSettingPage(jsonObject.optInt("showInSettingPage") == 1);
            agreement.setInnerVersion(jsonObject.optInt("innerVersion"));
            agreement.setUrl(jsonObject.optString("url"));
            if (jsonObject.has("style")) {
                // A "style" value that is not an object throws here; the outer catch leaves
                // policyTextStyle null while keeping the fields already set above.
                JSONObject style = jsonObject.getJSONObject("style");
                boolean bold = false;
                try {
                    // Any integer of at least 1 enables bold, so 2 gives true and 0 gives false; a
                    // missing or non-numeric value is logged and leaves it false.
                    bold = style.getInt("bold") >= 1;
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "createAgreement remote bold is error.");
                }
                boolean italic = false;
                try {
                    italic = style.getInt("italic") >= 1;
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "createAgreement remote italic is error.");
                }
                String color = null;
                try {
                    // A missing colour is logged and passed on as null to the style.
                    color = style.getString("color");
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "createAgreement remote color is error.");
                }
                GPCPolicyTextStyle policyTextStyle = new GPCPolicyTextStyle(bold, italic, color);
                agreement.setPolicyTextStyle(policyTextStyle);
            }
        } catch (JSONException e) {
            // Logs with an empty message and still returns the partly filled agreement rather than
            // null.
            LogUtils.e(LOG_TAG, "", e);
        }
        return agreement;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean getShowInSettingPage() {
        return showInSettingPage;
    }

    public void setShowInSettingPage(boolean showInSettingPage) {
        this.showInSettingPage = showInSettingPage;
    }

    public void setPolicyTextStyle(GPCPolicyTextStyle style) {
        this.policyTextStyle = style;
    }

    public GPCPolicyTextStyle getPolicyTextStyle() {
        return policyTextStyle;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public void setLocalizedName(String localizedName) {
        this.localizedName = localizedName;
    }

    public int getInnerVersion() {
        return innerVersion;
    }

    public void setInnerVersion(int innerVersion) {
        this.innerVersion = innerVersion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "GPCAgreement{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", type=" + type +
                ", version='" + version + '\'' +
                ", url='" + url + '\'' +
                ", localizedName='" + localizedName + '\'' +
                ", innerVersion=" + innerVersion +
                ", showInSettingPage=" + showInSettingPage +
                ", policyTextStyle=" + policyTextStyle +
                '}';
    }

}
