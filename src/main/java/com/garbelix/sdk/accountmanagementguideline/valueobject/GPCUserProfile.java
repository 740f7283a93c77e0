/*
 * Holds a player's user id and login type, both fixed when the object is built, together with a
 * list of bound accounts that starts empty.
 */
package com.garbelix.sdk.accountmanagementguideline.valueobject;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in player: user id, login type (GPCLoginType's value) and bound accounts.
 */
public class GPCUserProfile {
    private final String userId;
    private final String loginType;
    private final List<GPCUserBindingProfile> bindingProfiles = new ArrayList<>();

    public GPCUserProfile(String userId, String loginType) {
        this.userId = userId;
        this.loginType = loginType;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * Returns the object's own list rather than a copy, so callers fill in the bound accounts by
     * adding to what this returns.
     */
    public List<GPCUserBindingProfile> getBindingProfiles() {
        return bindingProfiles;
    }
}
