/*
 * Reads and writes a custom-handling boolean under the key pushMessageHandleFlag. It uses the same
 * key as GPCPushNotificationProfile but a separate storage name, so the two values are
 * independent.
 */
package com.garbelix.sdk.push;

import android.content.Context;

import com.garbelix.util.LocalStorage;

public class GPCPushStorageService {
    public LocalStorage storage;

    public GPCPushStorageService(Context context) {
        storage = new LocalStorage(context, "getui_push_message");
    }

    public boolean isCustomHandleMessage() {
        return storage.readBoolean("pushMessageHandleFlag");
    }

    public synchronized void setCustomHandleMessageFlag(boolean flag) {
        storage.writeBoolean("pushMessageHandleFlag", flag);
    }
}
