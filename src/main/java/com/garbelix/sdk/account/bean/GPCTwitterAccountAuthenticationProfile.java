/*
 * Profile for a Twitter sign-in that pairs the base token with a token secret and sends both as
 * JSON.
 */
package com.garbelix.sdk.account.bean;

import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile of Twitter account.
 */
public class GPCTwitterAccountAuthenticationProfile extends GPCThirdPartyAuthorizationProfile {

    public String tokenSecret;

    public String getTokenSecret() {
        return this.tokenSecret;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    @Override
    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("token", super.getToken());
            jo.put("token_secret", this.tokenSecret);
            return jo.toString();
        } catch (JSONException e) {
            LogUtils.e(this.TAG, "", e);
            return "";
        }
    }

}
