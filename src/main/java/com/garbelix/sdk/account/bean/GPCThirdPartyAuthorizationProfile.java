/*
 * Base profile for third-party sign-ins: a platform name and a token. toString is final and
 * returns toJson, so each subclass's own JSON form is what string conversion produces.
 */
package com.garbelix.sdk.account.bean;

import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCThirdPartyAuthorizationProfile {

    public static final String TAG = "ThirdPartyAuthorizationProfile";

    private String platform;
    private String token;

    public String getPlatform() {
        return this.platform;
    }

    public String getToken() {
        return this.token;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Only the token is serialized; platform is not. A null token gives "{}", and a JSONException
     * gives "".
     */
    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("token", getToken());
            return jo.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            return "";
        }
    }

    @Override
    public final String toString() {
        return toJson();
    }
}
