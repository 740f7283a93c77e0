/*
 * Groups the two account-binding scenes, passport and third-party account. The constructor builds
 * both from one GPCAccountManagementGuideline, and the getters expose them.
 */
package com.garbelix.sdk.accountmanagementguideline;

import android.content.Context;

import com.garbelix.sdk.accountmanagementguideline.bindscene.GPCPassportBindingScene;
import com.garbelix.sdk.accountmanagementguideline.bindscene.GPCThirdPartyAccountBindingScene;

public class GPCAccountBindScene {
    public GPCThirdPartyAccountBindingScene thirdPartyAccountBindingScene;
    public GPCPassportBindingScene passportBindingScene;

    /**
     * Both scenes receive the same guideline instance, and each is built once here, so the getters
     * return the same objects on every call.
     */
    public GPCAccountBindScene(Context context, GPCAccountManagementGuideline gpcAccountManagementGuideline) {
        thirdPartyAccountBindingScene = new GPCThirdPartyAccountBindingScene(gpcAccountManagementGuideline);
        passportBindingScene = new GPCPassportBindingScene(gpcAccountManagementGuideline);
    }

    public GPCPassportBindingScene getPassportBindingScene() {
        return passportBindingScene;
    }

    public GPCThirdPartyAccountBindingScene getThirdPartyAccountBindingScene() {
        return thirdPartyAccountBindingScene;
    }
}
