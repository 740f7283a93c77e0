/*
 * Wraps the guest, device-based calls of a GPCLogin and relays their callbacks to listeners for
 * this scene. login and createAndLogin log whether the session belongs to a newly created account
 * when a session exists, then forward the exception and session unchanged. checkCandidate asks
 * whether the device is already bound and reports the bound state and a user id that is never
 * null. The methods share nothing but the login object given to the constructor.
 */
package com.garbelix.sdk.accountmanagementguideline.loginscene;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

/**
 * 功        能：游客登录场景
 *
 */
public class GPCGuestLoginScene {
    public   static final String TAG = "GPCGuestLoginScene";


    /**
     * Login object given by the caller; every method of this scene delegates to it.
     */
    public GPCLogin login;

    public GPCGuestLoginScene(GPCLogin login) {
        this.login = login;
    }


    /**
     * 游客登录功能。
     *
     * @param guestLoginListener {@link GPCGuestLoginListener}
     */
    public void login(final GPCGuestLoginListener guestLoginListener) {
        // Logs in with the guest account tied to this device; the outcome arrives asynchronously.
        login.loginAsGuest(new GPCLoginListener() {
            @Override
            public void onLoginFinished(GPCException exception, GPCSession session) {

                // On failure the session can be null, so the new-user flag is logged only when
                // there is a session.
                if (session != null) {
                    LogUtils.i(TAG, "【事件】当前登录会话是否是新用户:" + session.isAccountNewlyCreated());
                }

                // The exception and session go through unchanged, and the listener is called once
                // per login callback.
                guestLoginListener.onComplete(exception, session);
            }
        });
    }


    public void checkCandidate(final GPCGuestLoginCheckingListener guestLoginListener){
        // The callback's fourth flag is not passed on; the listener gets only the exception, the
        // bound state and the user id.
        login.checkDeviceHasBind(new GPCLogin.GPCCheckAccountBindStateListener() {
            @Override
            public void onComplete(GPCException exception, String userId, boolean hasBound, boolean isAccountNeverLogin) {
                // A null user id becomes "", as the listener's contract promises. For example, an
                // unbound device with no id is reported as onComplete(exception, false, "").
                if (userId == null) {
                    userId = "";
                }

                guestLoginListener.onComplete(exception, hasBound, userId);
            }
        });

    }


    public void createAndLogin(final GPCGuestCreateAndLoginListener guestLoginListener) {
        // Unlike login, this asks the login object to create an account for the device and then
        // sign in to it.
        login.createAndLoginWithDevice(new GPCLoginListener() {
            @Override
            public void onLoginFinished(GPCException exception, GPCSession session) {
                if (session != null) {
                    LogUtils.i(TAG, "【事件】当前登录会话是否是新用户:" + session.isAccountNewlyCreated());
                }

                guestLoginListener.onComplete(exception, session);
            }
        });
    }



    /**
     * ClassName: GPCGuestLoginListener
     * Description: 游客账号登陆监听器。
     */
    public interface GPCGuestLoginListener {
        /**
         * 登录完成回调方法。
         * <p>
         * 该方法会在SDK完成登陆后被调用。
         *
         * @param exception 异常对象，将指出游客账号登陆是否失败及其原因。
         * @param session   登陆会话。若登录不成功则{@code session}可能为{@code null}，否则其将携带与该账号登录会话相关的信息。
         */
        void onComplete(GPCException exception, GPCSession session);
    }

    /**
     * ClassName: GPCGuestLoginCheckingListener
     * Description: 游客帐号查询监听器。
     */
    public interface GPCGuestLoginCheckingListener {
        /**
         * 帐号查询完成回调方法
         * <p>
         * 该方法会在SDK完成查询后被调用。
         *
         * @param exception 异常对象，将指出查询是否失败及其原因。
         * @param hasBound  绑定状态指示。{@code true}表示当前设备已绑定帐号；{@code false}则表示当前设备未绑定帐号。
         * @param userId    用户标识。若无用户标识，则{@code userId}为空字符串。
         */
        void onComplete(GPCException exception, boolean hasBound, String userId);
    }

    /**
     * 游客帐号创建并登录监听器。
     */
    public interface GPCGuestCreateAndLoginListener{
        /**
         * 创建并登录完成回调方法。
         * @param exception {@link GPCException}
         * @param session   {@link GPCSession}
         */
        void onComplete(GPCException exception, GPCSession session);
    }


}
