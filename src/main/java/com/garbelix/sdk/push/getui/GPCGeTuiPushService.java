/*
 * Subclasses the Getui SDK's PushService so each lifecycle callback is logged; every override
 * defers to the superclass and, where a value is returned, passes it back unchanged.
 */
package com.garbelix.sdk.push.getui;

import android.content.Intent;
import android.os.IBinder;

import com.garbelix.util.LogUtils;
import com.igexin.sdk.PushService;

public class GPCGeTuiPushService extends PushService {

    public static final String TAG = "GeTuiPushService";

    public GPCGeTuiPushService() {
        LogUtils.d(TAG, "GeTuiPushService construction");
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "onBind");
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        // super.onCreate runs before the log line here, as in onDestroy and onLowMemory, whereas
        // onBind and onStartCommand log first.
        super.onCreate();
        LogUtils.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtils.d(TAG, "onLowMemory");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

}
