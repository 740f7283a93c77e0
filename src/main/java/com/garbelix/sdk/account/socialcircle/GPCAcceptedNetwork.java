package com.garbelix.sdk.account.socialcircle;

/**
 * A social network that the backend accepts, by the name it knows it under ("facebook", ...).
 */
public class GPCAcceptedNetwork {
    /**
     * A plain public field with no default, so it is null until set.
     */
    public String name;
}
