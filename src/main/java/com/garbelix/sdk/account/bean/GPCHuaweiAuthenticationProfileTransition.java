/*
 * Holds a Huawei sign-in that has both the game fields (player id, level, ts, auth sign) and the
 * account fields (open id, union id, access token, open sign). toJson writes all of them plus a
 * fixed "version" of "1.1" and leaves out the base token. Of these profiles it sends the widest
 * set of fields.
 */
package com.garbelix.sdk.account.bean;

import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCHuaweiAuthenticationProfileTransition extends GPCThirdPartyAuthorizationProfile {
    /**
     * The fields are public, so callers may set them directly or through the setters; toJson reads
     * the fields either way.
     */
    public String playerId;
    public String playerLevel;
    public String ts;
    public String gameAuthSign;
    public String displayName;
    public String openId;
    public String unionId;
    public String accessToken;
    public String openSign;

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getGameAuthSign() {
        return this.gameAuthSign;
    }

    public String getOpenId() {
        return this.openId;
    }

    public String getOpenSign() {
        return this.openSign;
    }

    public String getPlayerId() {
        return this.playerId;
    }

    public String getPlayerLevel() {
        return this.playerLevel;
    }

    public String getTs() {
        return this.ts;
    }

    public String getUnionId() {
        return this.unionId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public void setGameAuthSign(String sign) {
        this.gameAuthSign = sign;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOpenSign(String openSign) {
        this.openSign = openSign;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPlayerLevel(String level) {
        this.playerLevel = level;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    @Override
    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("player_id", this.playerId);
            jo.put("player_level", this.playerLevel);
            jo.put("ts", this.ts);
            jo.put("game_auth_sign", this.gameAuthSign);
            jo.put("open_id", this.openId);
            jo.put("union_id", this.unionId);
            jo.put("access_token", this.accessToken);
            jo.put("open_sign", this.openSign);
            jo.put("display_name", this.displayName);
            // "1.1" here and "2.0" in GPCHuaweiAuthenticationProfileV2 are the only thing in the
            // JSON that tells the two layouts apart.
            jo.put("version","1.1");
            return jo.toString();
        } catch (JSONException e) {
            LogUtils.e(this.TAG, "", e);
            return "";
        }
    }

}
