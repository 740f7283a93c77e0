package com.syvitia.android.clashoflords2_pt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvitia.localService.localPush;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuidelineCompatProxy;

/**
 * The game's main activity: it loads the native engine and sets the shell's helpers and the SDK going.
 */
public class col extends Activity implements GPCAccountManagementGuidelineCompatProxy {

    public static col s_Instance;
    public static jniCallback m_jniCallback;

    static {
        System.loadLibrary("colengine");
    }

    public static Context getContext() {
        return s_Instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_Instance = this;
        m_jniCallback = new jniCallback();
        localPush.init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_jniCallback.nativeOnPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The passport page's result goes to the scenes of IGGPassport's guideline that opened it.
        IGGPassport.GetIGGAccountManagementGuideline().getAccountLoginScene(this).getPassportLoginScene().onActivityResult(requestCode, resultCode, data);
        IGGPassport.GetIGGAccountManagementGuideline().getAccountBindScene(this).getPassportBindingScene().onActivityResult(requestCode, resultCode, data);
    }

    /** The player whose accounts IGGPassport manages: the SDK's current session. */
    @Override
    public GPCSession playerSession() {
        return GPCSessionManager.sharedInstance().currentSession();
    }
}
