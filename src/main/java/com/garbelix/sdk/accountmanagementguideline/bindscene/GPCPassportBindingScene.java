/*
 * Binds a passport identity to the account of the current session. bind first asks its passport
 * login manager for a token, passing the number 19003. On success it wraps the token in a
 * third-party authorization profile with platform "gpcaccount" and sends it, with the current
 * session's access key, to the account service. The returned binding profile goes to the shared
 * guideline object, and the caller's listener gets the exception and user id. onActivityResult and
 * setBehavior act on the same manager that bind uses.
 */
package com.garbelix.sdk.accountmanagementguideline.bindscene;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.passport.GPCPassportLoginManager;
import com.garbelix.sdk.account.passport.bean.GPCPassportLoginBehavior;
import com.garbelix.sdk.account.passport.bean.GPCPassportTokenResult;
import com.garbelix.sdk.account.passport.listener.GPCPassportLoginManagerRequestTokenListener;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.account.service.BindThirdPartyAccountListener;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;

/**
 *
 * 功        能：GPCPassport绑定
 *
 */
public class GPCPassportBindingScene {
    public static final String TAG = "GPCPassportBindingScene";

    /**
     * Guideline object that receives the binding profile from each completed bind.
     */
    public GPCAccountManagementGuideline accountManagementGuideline;

    /**
     * One manager per scene, created in the constructor. A behaviour set through setBehavior lands
     * on the same manager that bind then uses.
     */
    public GPCPassportLoginManager passportLoginManager;    //passport登录接口


    public AccountService accountService;

    public GPCPassportBindingScene(GPCAccountManagementGuideline accountManagementGuideline) {
        this.accountManagementGuideline = accountManagementGuideline;
        this.passportLoginManager = new GPCPassportLoginManager();


        // Taken from the factory once at construction and reused by every bind.
        accountService = MiscFactory.getAccountService();
    }




    /**
     * Runs two asynchronous steps in order, first fetching the passport token and then binding it,
     * and reports the outcome only through bindingListener.
     */
    public void bind(Activity activity, final GPCPassportBindingListener bindingListener) {
        // The number is passed as-is to the login manager; the login scene passes 19002 in the
        // same position.
        passportLoginManager.login(19003, activity, new GPCPassportLoginManagerRequestTokenListener() {
            @Override
            public void onLoginGPCPassportResult(GPCException exception, GPCPassportTokenResult passportTokenResult) {
                // The exception is dereferenced directly, so one is expected on every callback,
                // with isOccurred marking failure.
                if (exception.isOccurred()) {
                    if (bindingListener != null) {
                        // The token step failed, so the error is reported with no user id and the
                        // method returns before any binding is attempted.
                        bindingListener.onComplete(exception, null);
                        return;
                    }
                } else {
                    // A success without a token result is turned into a client error with code
                    // "114101", which wraps a second exception with the same code.
                    if (passportTokenResult == null) {
                        //直接报错
                        LogUtils.e(TAG, "数据异常！");
                        GPCException clientGPL = GPCException.exception("114101")
                                .underlyingException(GPCException.exception("114101"));
                        bindingListener.onComplete(clientGPL, null);
                        return;
                    }

                    // Same platform string that GPCPassportLoginContext uses when logging in with
                    // a passport token.
                    GPCThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile = new GPCThirdPartyAuthorizationProfile();
                    thirdPartyAuthorizationProfile.setPlatform("gpcaccount");
                    thirdPartyAuthorizationProfile.setToken(passportTokenResult.getToken());


                    // The bind targets the account that is signed in now, identified by the access
                    // key of the session manager's current session.
                    accountService.bindToThirdPartyAccount(
                            GPCSessionManager.sharedInstance().currentSession().getAccesskey(),
                            thirdPartyAuthorizationProfile,
                            new BindThirdPartyAccountListener() {
                                @Override
                                public void onComplete(GPCException exception, String userId, GPCUserBindingProfile userBindingProfile) {
                                    // Runs before the caller is told and without checking the
                                    // exception, so the guideline gets whatever profile the
                                    // service returned.
                                    accountManagementGuideline.addUserBindingProfile(userBindingProfile);
                                    bindingListener.onComplete(exception, userId);
                                }
                            });


                }
            }
        });


    }

    /**
     * Passes the activity result unchanged to the passport login manager that bind started.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        passportLoginManager.onActivityResult(requestCode, resultCode, data);
    }





    /**
     * Returns this so the call can be chained, as in scene.setBehavior(b).bind(activity,
     * listener).
     */
    public GPCPassportBindingScene setBehavior(GPCPassportLoginBehavior behavior) {
        passportLoginManager.setBehavior(behavior);
        return this;
    }





    /**
     * 功        能：GPCPassport绑定监听器
     */
    public interface GPCPassportBindingListener {
        /**
         * 绑定完成回调方法
         * <p>
         * 该方法会在SDK完成绑定后被调用。
         *
         * @param exception 异常对象，将指出绑定是否失败及其原因。
         * @param userId    用户标识。若绑定不成功，则{@code userId}可能为{@code null}。
         */
        public void onComplete(GPCException exception, String userId);
    }


}
