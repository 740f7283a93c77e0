/*
 * Exposes three operations of a GPCLogin for a third-party authorization profile supplied by the
 * caller: checking whether the identity is bound, logging in to the bound account, and creating an
 * account and logging in. Each method passes the profile through unchanged and relays the
 * callback's exception together with either the session or the bound state and id. login and
 * createAndLogin log the session's new-account flag when a session exists, while checkCandidate
 * logs nothing. The only state is the login object given to the constructor.
 */
package com.garbelix.sdk.accountmanagementguideline.loginscene;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

/**
 * 功        能：三方账号登录
 *
 */
public class GPCThirdPartyAccountLoginScene {
    public static final String TAG = "GPCThirdPartyAccountLog";


    /**
     * Login object given by the caller; every method of this scene delegates to it.
     */
    public GPCLogin login;

    public GPCThirdPartyAccountLoginScene(GPCLogin login) {
        this.login = login;
    }

    /**
     * 使用第三方账号登录。
     *
     * @param thirdPartyAuthorizationProfile {@link GPCThirdPartyAuthorizationProfile}
     * @param thirdPartyAccountLoginListener {@link GPCThirdPartyAccountLoginListener}
     */
    public void login(GPCThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile, final GPCThirdPartyAccountLoginListener thirdPartyAccountLoginListener) {

        // The profile goes through untouched. Unlike GPCPassportLoginContext, the session's
        // new-account flag is not overridden, so it is whatever the login returned.
        login.loginWithThirdPartyAccount(thirdPartyAuthorizationProfile, new GPCLoginListener() {
            @Override
            public void onLoginFinished(GPCException exception, GPCSession session) {
                // On failure the session can be null, so the flag is logged only when a session
                // exists.
                if (session != null) {
                    LogUtils.i(TAG, "【事件】当前登录会话是否是新用户:" + session.isAccountNewlyCreated());
                }
                thirdPartyAccountLoginListener.onComplete(exception, session);
            }
        });
    }

    public void checkCandidate(GPCThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile, final GPCThirdPartyAccountLoginCheckListener thirdPartyAccountLoginCheckListener) {
        // The callback's fourth flag is not passed on; only the bound state and id reach the
        // listener.
        login.checkThirdPartyAccountHasBind(thirdPartyAuthorizationProfile, new GPCLogin.GPCCheckAccountBindStateListener() {
            @Override
            public void onComplete(GPCException exception, String userId, boolean hasBound, boolean isAccountNeverLogin) {

                // The user id goes out as the third argument, which the interface calls
                // thirdPartyId. Unlike the guest scene, null is not replaced with "", so it can be
                // null.
                thirdPartyAccountLoginCheckListener.onComplete(exception, hasBound, userId);
            }
        });

    }


    /**
     * Creates an account for the given profile and then signs in to it, reporting once through the
     * listener.
     */
    public void createAndLogin(GPCThirdPartyAuthorizationProfile profile, final GPCThirdPartyAccountCreateAndLoginListener thirdPartyAccountLoginListener) {
        login.createAndLoginWithThirdPartyAuthorization(profile, new GPCLoginListener() {
            @Override
            public void onLoginFinished(GPCException exception, GPCSession session) {
                if (session != null) {
                    LogUtils.i(TAG, "【事件】当前登录会话是否是新用户:" + session.isAccountNewlyCreated());
                }

                // The exception and session are forwarded unchanged, even when the session is
                // null.
                thirdPartyAccountLoginListener.onComplete(exception, session);
            }
        });
    }


    /**
     * ClassName: GPCThirdPartyAccountLoginListener
     * Description: 三方帐号登陆监听器。
     */
    public interface GPCThirdPartyAccountLoginListener {
        /**
         * 登录完成回调方法
         * <p>
         * 该方法会在SDK完成登陆后被调用。
         *
         * @param exception 异常对象，将指出账号登陆是否失败及其原因。
         * @param session   登陆会话。若登录不成功则{@code session}可能为{@code null}，
         *                  否则其将携带与该账号登录会话相关的信息。
         */
        void onComplete(GPCException exception, GPCSession session);
    }

    /**
     * ClassName: GPCThirdPartyAccountLoginCheckListener
     * Description: 三方帐号查询监听器。
     */
    public interface GPCThirdPartyAccountLoginCheckListener {
        /**
         * 帐号查询完成回调方法
         * <p>
         * 该方法会在SDK完成查询后被调用。
         *
         * @param exception   异常对象，将指出查询是否失败及其原因。
         * @param hasBound    绑定状态指示。{@code true}表示该三方身份已绑定帐号；{@code false}则表示该三方身份未绑定帐号。
         * @param thirdPartyId 查询返回的帐号标识，可能为{@code null}。
         */
        void onComplete(GPCException exception, boolean hasBound, String thirdPartyId);
    }

    /**
     * 三方帐号创建并登录监听器。
     */
    public interface GPCThirdPartyAccountCreateAndLoginListener{
        /**
         * 创建并登录完成回调方法。
         * @param exception {@link GPCException}
         * @param session   {@link GPCSession}
         */
        void onComplete(GPCException exception, GPCSession session);
    }


}
