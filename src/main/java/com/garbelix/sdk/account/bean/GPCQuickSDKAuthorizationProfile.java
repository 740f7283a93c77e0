/*
 * Profile for a QuickSDK sign-in that adds a channel code and uid to the base token. The platform
 * is fixed to "quicksdk" when the object is built.
 */
package com.garbelix.sdk.account.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For users who have signed into quicksdk.
 */
public class GPCQuickSDKAuthorizationProfile extends GPCThirdPartyAuthorizationProfile {
    public String channelCode;
    public String uid;

    public GPCQuickSDKAuthorizationProfile() {
        this.setPlatform("quicksdk");
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getUid() {
        return uid;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", super.getToken());
            json.put("uid", this.uid);
            json.put("channel_code", this.channelCode);
            return json.toString();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
