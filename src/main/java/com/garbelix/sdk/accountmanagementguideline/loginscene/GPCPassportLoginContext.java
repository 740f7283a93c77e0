/*
 * Holds a passport token, the GPCLogin to use it with and the new-account flag recorded when the
 * token was fetched, so that a login can be finished after a bind check. login and createAndLogin
 * each build a fresh authorization profile with platform "gpcaccount" and the stored token. login
 * signs in and stamps the stored flag onto the returned session. createAndLogin creates an account
 * first and leaves the session's own flag untouched. The fields are public and read at call time,
 * so a changed token changes what is sent.
 */
package com.garbelix.sdk.accountmanagementguideline.loginscene;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

/**
 * 功        能：GPCPassport登录Context
 * <p>
 */
public class GPCPassportLoginContext {
    public static final String TAG = "GPCPassportLoginContext";

    /**
     * Passport token copied into a new authorization profile on each call.
     */
    public String token;

    public GPCLogin login;

    /**
     * Flag from the passport token result, not from the server's login response.
     */
    public boolean accountNewlyCreated;

    public GPCPassportLoginContext(String token, GPCLogin login, boolean accountNewlyCreated) {
        this.token = token;
        this.login = login;
        this.accountNewlyCreated = accountNewlyCreated;
    }


    /**
     * GPCPassport登录监听器。
     */
    public interface GPCPassportLoginListener {
        /**
         * GPCPassport登录完成回调
         *
         * @param exception 异常对象。若登录失败，则下列参数值可能为NULL。
         * @param session   登录GPCSession。
         */
        public void onComplete(GPCException exception, GPCSession session);
    }


    /**
     * Signs in to the account already bound to the stored passport token, and reports through
     * loginListener, which may be null.
     */
    public void login(final GPCPassportLoginListener loginListener) {
        GPCThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile = new GPCThirdPartyAuthorizationProfile();
        thirdPartyAuthorizationProfile.setPlatform("gpcaccount");
        thirdPartyAuthorizationProfile.setToken(token);

        login.loginWithThirdPartyAccount(thirdPartyAuthorizationProfile, new GPCLoginListener() {
            @Override
            public void onLoginFinished(GPCException exception, GPCSession session) {
                // Logs the stored flag, not the flag the session arrived with.
                LogUtils.i(TAG, "gpcLogin.loginWithThirdPartyAccount:" + accountNewlyCreated);

                if (session != null) {
                    // Overrides the session's flag with the stored one. If the token result said
                    // the account was new, the session reports true whatever the login itself
                    // returned.
                    session.setAccountNewlyCreated(accountNewlyCreated);


                }

                // A null listener is allowed; the login still runs and its result is dropped.
                if (loginListener != null) {
                    loginListener.onComplete(exception, session);
                }
            }
        });
    }


    /**
     * Creates an account from the stored token and logs in to it. The listener is called without
     * the null guard that login has, so a listener is required here.
     */
    public void createAndLogin(final GPCPassportCreateAndLoginListener createAndLoginListener) {
        GPCThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile = new GPCThirdPartyAuthorizationProfile();
        thirdPartyAuthorizationProfile.setPlatform("gpcaccount");
        thirdPartyAuthorizationProfile.setToken(token);
        login.createAndLoginWithThirdPartyAuthorization(thirdPartyAuthorizationProfile, new GPCLoginListener() {
            @Override
            public void onLoginFinished(GPCException exception, GPCSession session) {
                if (session != null) {
                    // Logs the flag as the session arrived with it, since createAndLogin does not
                    // override it.
                    LogUtils.i(TAG, "【事件】当前登录会话是否是新用户:" + session.isAccountNewlyCreated());
                }

                createAndLoginListener.onComplete(exception, session);
            }
        });
    }


    public interface GPCPassportCreateAndLoginListener{

        /**
         * GPCPassport创建并登录完成回调
         *
         * @param exception 异常对象。若创建或登录失败，则下列参数值可能为NULL。
         * @param session   登录GPCSession。
         */
        void onComplete(GPCException exception, GPCSession session);
    }

}
