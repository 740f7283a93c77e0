/*
 * Runs a passport sign-in to obtain a token, then checks whether that passport identity is already
 * bound, without logging in. checkCandidate requests the token, wraps it in a "gpcaccount"
 * authorization profile and calls checkThirdPartyAccountHasBind. It then reports a
 * GPCPassportLoginResult whose context keeps the token and login object, so the caller can pick
 * between logging in and creating an account. onActivityResult and setBehavior act on the same
 * manager that checkCandidate uses.
 */
package com.garbelix.sdk.accountmanagementguideline.loginscene;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.passport.GPCPassportLoginManager;
import com.garbelix.sdk.account.passport.bean.GPCPassportLoginBehavior;
import com.garbelix.sdk.account.passport.bean.GPCPassportTokenResult;
import com.garbelix.sdk.account.passport.listener.GPCPassportLoginManagerRequestTokenListener;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

/**
 * 功        能：GPCPassport登录场景
 *
 */
public class GPCPassportLoginScene {
    public static final String TAG = "GPCPassportLoginScene";

    public GPCLogin login;
    /**
     * One manager per scene, created in the constructor and shared by every method.
     */
    public GPCPassportLoginManager passportLoginManager;    //passport登录接口

    public GPCPassportLoginScene(GPCLogin login) {
        this.login = login;
        this.passportLoginManager = new GPCPassportLoginManager();
    }



    /**
     * Two asynchronous steps run in order, first the token fetch and then the bind check. Results
     * reach passportLoginListener only.
     */
    public void checkCandidate(Activity activity, final GPCPassportLoginCheckListener passportLoginListener) {
        // The number is passed as-is to the login manager; the binding scene passes 19003 in the
        // same position.
        passportLoginManager.login(19002, activity, new GPCPassportLoginManagerRequestTokenListener() {
            @Override
            public void onLoginGPCPassportResult(GPCException exception, GPCPassportTokenResult passportTokenResult) {
                // The exception is dereferenced directly, and isOccurred marks a failed token
                // step.
                if (exception.isOccurred()) {
                    if (passportLoginListener != null) {
                        // On failure no result is built, and returning skips the bind check.
                        passportLoginListener.onComplete(exception, null);
                        return;
                    }
                } else {
                    if (passportTokenResult == null) {
                        //直接报错
                        LogUtils.e(TAG, "数据异常！");
                        // A success without a token result becomes a client error with code
                        // "114101", which wraps a second exception with the same code.
                        GPCException clientGPL = GPCException.exception("114101")
                                .underlyingException(GPCException.exception("114101"));
                        passportLoginListener.onComplete(clientGPL, null);
                        return;
                    }


                    GPCThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile = new GPCThirdPartyAuthorizationProfile();

                    thirdPartyAuthorizationProfile.setPlatform("gpcaccount");
                    thirdPartyAuthorizationProfile.setToken(passportTokenResult.getToken());

                    // This only checks binding state; the login object is kept in the context for
                    // a later login.
                    login.checkThirdPartyAccountHasBind(thirdPartyAuthorizationProfile, new GPCLogin.GPCCheckAccountBindStateListener() {
                        @Override
                        public void onComplete(GPCException exception, String userId, boolean hasBound, boolean accountNewlyCreated) {
                            GPCPassportLoginResult passportLoginResult = new GPCPassportLoginResult();
                            passportLoginResult.setUserId(userId);
                            passportLoginResult.setHasBound(hasBound);
                            // The new-account flag comes from the passport token result, not from
                            // this callback's arguments.
                            passportLoginResult.setAccountNewlyCreated(passportTokenResult.isAccountNewlyCreated());
                            // The context gets the same token and flag, so
                            // GPCPassportLoginContext.login later stamps that flag onto the
                            // session.
                            passportLoginResult.setContext(new GPCPassportLoginContext(passportTokenResult.getToken(), login,passportTokenResult.isAccountNewlyCreated()));
                            passportLoginListener.onComplete(exception, passportLoginResult);
                        }
                    });


                }
            }
        });
    }


    /**
     * Passes the activity result unchanged to the passport login manager that checkCandidate
     * started.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        passportLoginManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returns this so it chains, as in scene.setBehavior(b).checkCandidate(activity, listener).
     */
    public GPCPassportLoginScene setBehavior(GPCPassportLoginBehavior behavior) {
        passportLoginManager.setBehavior(behavior);
        return this;
    }



    public interface GPCPassportLoginCheckListener {
        /**
         * GPCPassport查询完成回调
         *
         * @param exception 异常对象
         * @param result    查询结果 {@link GPCPassportLoginResult}
         */
        void onComplete(GPCException exception, GPCPassportLoginResult result);
    }


}
