/*
 * Carries the guardian-verification data for the childhood case: a status, a link, a button label
 * and a value. It opens a verification panel for the stored link through a GuardianVerification
 * object that is injected with a setter.
 */
package com.garbelix.sdk.norlaro.bean;

import android.content.Context;

import com.garbelix.sdk.norlaro.auth.GPCGuardianVerificationPanelListener;
import com.garbelix.sdk.norlaro.auth.GPCGuardianVerificationParams;
import com.garbelix.sdk.norlaro.auth.GuardianVerification;
import com.garbelix.util.LogUtils;

/**
 *  小于 adolescence 的配置
 */
public class GPCGuardianVerificationChildhood {
    public static final String TAG = "GPCGuardianVerificationChildhood";
    /**
     * Expected values for status; nothing in this class reads them.
     */
    public static final int GPCGuardianVerificationStatusVerified = 1;
    public static final int GPCGuardianVerificationStatusUnverified = 0;
    public int status;    // 认证状态
    public String url;   // 监护人认证链接
    public String label;  // 按钮显示标签
    public int value;    //  小于 adolescence的值
    public GuardianVerification guardianVerification; // 监护人认证

    public String getLabel() {
        return label;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public int getValue() {
        return value;
    }

    public void setGuardianVerification(GuardianVerification guardianVerification) {
        this.guardianVerification = guardianVerification;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setValue(int value) {
        this.value = value;
    }


    /**
     * setGuardianVerification must have been called first, since the panel is shown through that
     * field. Each call builds fresh params with a fixed header colour, the stored url and the
     * caller's listener, attaches them, and then shows the panel in the given context.
     */
    public void showGuardianVerificationPanel(Context context, GPCGuardianVerificationPanelListener panelListener){

        LogUtils.d(TAG,"showGuardianVerificationPanel :" + url);
        GPCGuardianVerificationParams guardianVerificationParams = new GPCGuardianVerificationParams();
        guardianVerificationParams.setHeaderBackgroundColor("#EEEEEE");
        guardianVerificationParams.setUrl(url);
        guardianVerificationParams.setListener(panelListener);
        guardianVerification.setParams(guardianVerificationParams);
        guardianVerification.showPanel(context);
    }

    /**
     * Leaves out guardianVerification and prints only the four plain fields.
     */
    @Override
    public String toString() {
        return "GPCGuardianVerificationChildhood{" +
                "status=" + status +
                ", url='" + url + '\'' +
                ", label='" + label + '\'' +
                ", value=" + value +
                '}';
    }
}
