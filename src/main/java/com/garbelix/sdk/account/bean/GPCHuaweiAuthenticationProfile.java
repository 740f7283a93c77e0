/*
 * Holds the fields of a Huawei game sign-in: player id, level, ts, game auth sign and display
 * name. It serializes them as flat JSON with no version key and without the base class's token.
 */
package com.garbelix.sdk.account.bean;

import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class GPCHuaweiAuthenticationProfile extends GPCThirdPartyAuthorizationProfile {

    public String playerId;

    public String playerLevel;

    public String ts;

    public String gameAuthSign;

    public String displayName;

    public String getDisplayName() {
        return this.displayName;
    }

    public String getGameAuthSign() {
        return this.gameAuthSign;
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

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public void setGameAuthSign(String sign) {
        this.gameAuthSign = sign;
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

    @Override
    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("player_id", this.playerId);
            jo.put("player_level", this.playerLevel);
            jo.put("ts", this.ts);
            jo.put("game_auth_sign", this.gameAuthSign);
            jo.put("display_name", this.displayName);
            return jo.toString();
        } catch (JSONException e) {
            LogUtils.e(this.TAG, "", e);
            return "";
        }
    }

}
