package com.garbelix.sdk.account.passport.bean;

/**
 * How the passport sign-in is shown: the H5 page in the SDK's web view, or the game's own UI.
 */
public enum GPCPassportLoginBehavior {
    /**
     * The H5 page inside the SDK's web view.
     */
    GPCPassportLoginBehaviorBrowser,
    GPCPassportLoginBehaviorNative
}
