/*
 * Carries a Google sign-in token and its kind, id_token or access_token, and serializes both to
 * JSON for the login request.
 */
package com.garbelix.sdk.account.bean;

import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile of Google account.
 */
public class GPCGoogleAccountAuthenticationProfile extends GPCThirdPartyAuthorizationProfile {

    public enum GPCGoogleAccountTokenType {
        /**
         * getName gives the wire value written as "token_type".
         */
        ID_TOKEN("id_token"), ACCESS_TOKEN("access_token");

        GPCGoogleAccountTokenType(String name) {
            this.name = name;
        }

        private String name;

        public String getName() {
            return name;
        }
    }

    public GPCGoogleAccountTokenType tokenType;

    public GPCGoogleAccountTokenType getTokenType() {
        return this.tokenType;
    }

    public void setTokenType(GPCGoogleAccountTokenType tokenType) {
        this.tokenType = tokenType;
    }

    @Override
    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("token", super.getToken());
            jo.put("token_type", this.tokenType.getName());
            return jo.toString();
        } catch (JSONException e) {
            LogUtils.e(this.TAG, "", e);
            return "";
        }
    }

}
