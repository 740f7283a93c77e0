/*
 * Profile for a VK sign-in that sends the base token plus an optional captcha sid and key.
 */
package com.garbelix.sdk.account.bean;

import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile of VK Account.
 */
public class GPCVKAccountAuthenticationProfile extends GPCThirdPartyAuthorizationProfile {

    public String captchaSid;
    public String captchaKey;

    public String getCaptchaKey() {
        return this.captchaKey;
    }

    public String getCaptchaSid() {
        return this.captchaSid;
    }

    public void setCaptchaKey(String captchaKey) {
        this.captchaKey = captchaKey;
    }

    public void setCaptchaSid(String captchaSid) {
        this.captchaSid = captchaSid;
    }

    @Override
    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("token", super.getToken());
            jo.put("captcha_sid", this.captchaSid);
            jo.put("captcha_key", this.captchaKey);
            return jo.toString();
        } catch (JSONException e) {
            LogUtils.e(this.TAG, "", e);
            return "";
        }
    }

}
