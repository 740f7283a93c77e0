package com.garbelix.sdk.bean;

import org.json.JSONObject;

/**
 * The game's primary app config: {"informType": .., "appRatingStatus": .., "metaData": {..}}.
 */
public class GPCPrimaryAppConfig extends GPCAppConfig {
    private final JSONObject json;

    public GPCPrimaryAppConfig(String rawString, boolean localConfig) {
        super(rawString, localConfig);
        JSONObject parsed;
        // Null or unparseable text gives an empty object, so every getter falls back to null or ""
        // rather than throwing.
        try {
            parsed = new JSONObject(rawString);
        } catch (Exception e) {
            parsed = new JSONObject();
        }
        json = parsed;
    }

    /** How the agreements are shown; null when the config doesn't say. */
    public String getInformType() {
        // Only has() decides null. A present value that is not a string comes back as its text.
        return json.has("informType") ? json.optString("informType") : null;
    }

    /** The app rating mode's value as text; null when the config doesn't say. */
    public String getAppRatingStatus() {
        return json.has("appRatingStatus") ? json.optString("appRatingStatus") : null;
    }

    /** The meta config as JSON text, "" when absent. */
    public String getMetaData() {
        Object meta = json.opt("metaData");
        // A metaData set to JSON null gives the text "null", not "".
        return meta == null ? "" : meta.toString();
    }
}
