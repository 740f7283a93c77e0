/*
 * Groups the guest, passport and third-party account login scenes. The constructor builds each of
 * them from the same GPCLogin, which it also keeps in mLoginClass, and the getters return these
 * instances.
 */
package com.garbelix.sdk.accountmanagementguideline;

import android.content.Context;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCGuestLoginScene;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCPassportLoginScene;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCThirdPartyAccountLoginScene;

public class GPCAccountLoginScene {
    /**
     * The same GPCLogin instance that each of the three scenes is given.
     */
    public GPCLogin mLoginClass;
    public GPCGuestLoginScene mGuestLoginScene;
    public GPCThirdPartyAccountLoginScene thirdPartyAccountLoginScene;
    public GPCPassportLoginScene passportLoginScene;

    /**
     * The scenes are created here rather than on demand, so each getter returns the same object on
     * every call instead of a new one.
     */
    public GPCAccountLoginScene(Context context, GPCLogin loginClass) {
        mLoginClass = loginClass;
        mGuestLoginScene = new GPCGuestLoginScene(loginClass);
        thirdPartyAccountLoginScene = new GPCThirdPartyAccountLoginScene(loginClass);
        passportLoginScene = new GPCPassportLoginScene(loginClass);
    }

    /**
     * 訪客登入
     */
    public GPCGuestLoginScene getGuestLoginScene() {
        return mGuestLoginScene;
    }

    public GPCPassportLoginScene getPassportLoginScene() {
        return passportLoginScene;
    }

    public GPCThirdPartyAccountLoginScene getThirdPartyAccountLoginScene() {
        return thirdPartyAccountLoginScene;
    }
}
