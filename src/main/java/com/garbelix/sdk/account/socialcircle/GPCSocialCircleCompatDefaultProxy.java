/*
 * Supplies the social circle with what it needs by reading SDK-wide state at call time: the
 * session manager's current session, which may be null, the modules' context and the guest device
 * id.
 */
package com.garbelix.sdk.account.socialcircle;

import android.content.Context;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.utils.modules.ModulesManager;

/**
 * The current session, the SDK's context and the guest device id.
 */
public class GPCSocialCircleCompatDefaultProxy implements GPCSocialCircleCompatProxy {
    @Override
    public GPCSession playerSession() {
        return GPCSessionManager.sharedInstance().currentSession();
    }

    @Override
    public Context getContext() {
        return ModulesManager.getContext();
    }

    @Override
    public String getDeviceId() {
        return ModulesManager.dataCenterModule().getGuestDeviceId();
    }
}
