package com.syvitia.android.clashoflords2_pt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.syvitia.localService.localPush;

/**
 * The game's main activity: it loads the native engine and sets the shell's helpers and the SDK going.
 */
public class col extends Activity {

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
}
