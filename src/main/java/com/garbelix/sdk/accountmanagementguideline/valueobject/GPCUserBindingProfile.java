package com.garbelix.sdk.accountmanagementguideline.valueobject;

import org.json.JSONObject;

/**
 * One account that the player's user id is bound to: its platform type ("gpcaccount",
 * "facebook", ...), the name to show and the platform's key for it.
 */
public class GPCUserBindingProfile {
    private String type;
    private boolean hasBound;
    private String displayName;
    private String key;

    /**
     * Reads {"type","has_bound","display_name","key"}.
     */
    public static GPCUserBindingProfile fromJson(JSONObject jo) {
        GPCUserBindingProfile profile = new GPCUserBindingProfile();
        profile.type = jo.optString("type");
        // A missing "has_bound" reads as true. The text fields read as "" when they are absent.
        profile.hasBound = jo.optBoolean("has_bound", true);
        profile.displayName = jo.optString("display_name");
        profile.key = jo.optString("key");
        return profile;
    }

    public String getType() {
        return type;
    }

    public boolean isHasBound() {
        return hasBound;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getKey() {
        return key;
    }
}
