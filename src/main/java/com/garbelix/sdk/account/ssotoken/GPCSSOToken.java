package com.garbelix.sdk.account.ssotoken;

import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web SSO token of a session with its expiry (epoch seconds) and the access key it was issued
 * for.
 */
public class GPCSSOToken {
    public static final String TAG = "GPCSSOToken";

    private final String ssoToken;
    private final long expiresAt;
    private final String accessKey;

    public GPCSSOToken(String ssoToken, long expiresAt, String accessKey) {
        // Nulls become empty strings, so isValid and toPersistenceJson never meet null.
        this.ssoToken = ssoToken == null ? "" : ssoToken;
        this.expiresAt = expiresAt;
        this.accessKey = accessKey == null ? "" : accessKey;
    }

    /**
     * Reads "sso_token" and "sso_token_expires_at" from the data object of a login, renewal or
     * SSO token answer; a missing token gives an empty, invalid one.
     */
    public static GPCSSOToken createFormJsonForAccessKeyReponse(String accessKey, JSONObject data) {
        // A missing expiry reads as 0, which isValid treats as expired.
        return new GPCSSOToken(data.optString("sso_token", ""), data.optLong("sso_token_expires_at", 0), accessKey);
    }

    public static GPCSSOToken createFormPersistenceJson(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            // Missing fields give "" and 0, so a partial record loads as an invalid token; only
            // malformed JSON gives null.
            return new GPCSSOToken(jo.optString("token"), jo.optLong("expires_at"), jo.optString("access_key"));
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    /**
     * Uses the keys createFormPersistenceJson reads; the two must change together.
     */
    public String toPersistenceJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("token", ssoToken);
            jo.put("expires_at", expiresAt);
            jo.put("access_key", accessKey);
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return jo.toString();
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    /**
     * Valid while it is not empty and its expiry is still ahead.
     */
    public boolean isValid() {
        // expiresAt is in seconds, hence the division: at 1,000,500 ms the time is 1,000 s, so the
        // token is valid only while expiresAt > 1000.
        return ssoToken.length() > 0 && System.currentTimeMillis() / 1000L < expiresAt;
    }
}
