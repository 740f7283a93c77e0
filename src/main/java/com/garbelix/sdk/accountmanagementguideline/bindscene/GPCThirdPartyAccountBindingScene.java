/*
 * Binds a third-party authorization profile that the caller has already obtained to the account of
 * the current session. bind passes the caller's profile and the session's access key to the
 * account service from the factory. It then records the returned binding profile on the shared
 * guideline and reports the exception and user id. Unlike the passport binding scene, it fetches
 * no token itself.
 */
package com.garbelix.sdk.accountmanagementguideline.bindscene;

import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.account.service.BindThirdPartyAccountListener;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.factory.MiscFactory;

/**
 * 功        能：三方账号绑定场景
 * <p>
 */
public class GPCThirdPartyAccountBindingScene {

    public GPCAccountManagementGuideline accountManagementGuideline; //账号管理功能指南

    /**
     * Taken from the factory once at construction and reused by every bind.
     */
    public AccountService accountService;

    public GPCThirdPartyAccountBindingScene(GPCAccountManagementGuideline accountManagementGuideline) {
        this.accountManagementGuideline = accountManagementGuideline;
        accountService = MiscFactory.getAccountService();
    }


    /**
     * The profile is sent as the caller built it; nothing is checked or added here.
     */
    public void bind(GPCThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile, final GPCThirdPartyAccountBindListener thirdPartyAccountBindListener) {

        accountService.bindToThirdPartyAccount(
                GPCSessionManager.sharedInstance().currentSession().getAccesskey(),
                thirdPartyAuthorizationProfile,
                new BindThirdPartyAccountListener() {
                    @Override
                    public void onComplete(GPCException exception, String userId, GPCUserBindingProfile userBindingProfile) {
                        // Recorded before the listener is called and regardless of the exception,
                        // matching the passport binding scene.
                        accountManagementGuideline.addUserBindingProfile(userBindingProfile);
                        thirdPartyAccountBindListener.onComplete(exception, userId);
                    }
                });
    }


    /**
     * ClassName: GPCThirdPartyAccountBindListener
     * Description: 三方账号绑定监听器
     */
    public interface GPCThirdPartyAccountBindListener {
        /**
         * 绑定完成回调方法
         * <p>
         * 该方法会在SDK完成绑定后被调用。
         *
         * @param exception 异常对象，将指出绑定是否失败及其原因。
         * @param userId    用户标识。若绑定不成功，则{@code userId}可能为{@code null}。
         */
        void onComplete(GPCException exception, String userId);
    }
}
