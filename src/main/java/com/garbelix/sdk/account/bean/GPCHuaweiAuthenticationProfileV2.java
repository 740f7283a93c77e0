/*
 * Holds a Huawei account sign-in: player id, display name, open id, union id and access token. It
 * serializes them with a fixed "version" of "2.0", without the game-sign fields or the base token.
 */
package com.garbelix.sdk.account.bean;

import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCHuaweiAuthenticationProfileV2 extends GPCThirdPartyAuthorizationProfile {

    public String playerId;
    public String displayName;
    public String openId;
    public String unionId;
    public String accessToken;

    public String getDisplayName() {
        return this.displayName;
    }

    public String getPlayerId() {
        return this.playerId;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getOpenId() {
        return this.openId;
    }

    public String getUnionId() {
        return this.unionId;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    /**
     * The parameter is named sign, but the value is stored as the access token; the same applies
     * to setOpenId and setUnionId.
     */
    public void setAccessToken(String sign) {
        this.accessToken = sign;
    }

    public void setOpenId(String sign) {
        this.openId = sign;
    }

    public void setUnionId(String sign) {
        this.unionId = sign;
    }

    @Override
    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("player_id", this.playerId);
            jo.put("union_id", this.unionId);
            jo.put("display_name", this.displayName);
            jo.put("access_token", this.accessToken);
            jo.put("open_id", this.openId);
            jo.put("version", "2.0");
            return jo.toString();
        } catch (JSONException e) {
            LogUtils.e(this.TAG, "", e);
            return "";
        }
    }
}
