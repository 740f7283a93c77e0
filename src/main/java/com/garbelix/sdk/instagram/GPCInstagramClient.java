package com.garbelix.sdk.instagram;

/**
 * The Instagram app registration that the auth dialog works with.
 */
public class GPCInstagramClient {
    /**
     * The redirect URI registered for the app; the auth dialog takes the access token from it.
     */
    public static String callbackUrl = "https://localhost/instagram/callback";
}
