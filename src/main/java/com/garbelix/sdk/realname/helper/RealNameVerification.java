/*
 * Drives the verification panel, whose events go to a panel listener, and state requests, whose
 * results go to a state listener. An appearance can be set for the panel.
 */
package com.garbelix.sdk.realname.helper;

import android.content.Context;

import com.garbelix.sdk.realname.GPCVerificationPanelListener;
import com.garbelix.sdk.realname.GPCVerificationStateListener;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationAppearance;

public interface RealNameVerification {
    void setAppearance(GPCRealNameVerificationAppearance appearance);

    void showPanel(Context context, GPCVerificationPanelListener panelListener);

    void closePanel();

    void requestState(GPCVerificationStateListener stateListener);
}
