package com.garbelix.sdk.instagram.models;

/**
 * An account that the player follows on Instagram.
 */
public class GPCInstagramFriend {
    /**
     * These are plain public fields; any of them stays null unless set.
     */
    public String userName;
    public String profilePicture;
    public String fullName;
    public String id;
}
