// Stand-in for the Getui push SDK's PushManager (com.getui:gtsdk), whose push servers can't be
// reached here. initialize gives this install a client id, kept across starts, and hands it to the
// app's GTIntentService, as Getui does once it is connected.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

import standin.ManifestServices;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).apply();
        }
        ManifestServices.start(context, GTIntentService.class, new Intent().putExtra(GTIntentService.EXTRA_CID, cid));
    }
}
