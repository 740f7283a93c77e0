// Stand-in for the Getui push SDK's PushService (com.getui:gtsdk), the service that holds the
// connection to Getui's servers; here it only runs, as there is no server to hold.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
