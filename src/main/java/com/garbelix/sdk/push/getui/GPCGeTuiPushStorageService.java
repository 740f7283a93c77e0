/*
 * Keeps the Getui user id, game id and registration id as strings in one LocalStorage file named
 * getui_push_message; each instance opens that same named store, so short-lived instances see each
 * other's writes.
 */
package com.garbelix.sdk.push.getui;

import android.content.Context;

import com.garbelix.util.LocalStorage;

public class GPCGeTuiPushStorageService {
    public static final String storagePushName = "getui_push_message";
    public LocalStorage storage;

    public GPCGeTuiPushStorageService(Context context){
        storage =  new LocalStorage(context, storagePushName);
    }

    public String currentUserId() {
        return storage.readString("userId");
    }

    public String currentGameId() {
        return storage.readString("gameId");
    }

    public String currentRegId() {
        return storage.readString("regId");
    }

    public synchronized void setUserId(String userId) {
        // A null user id is stored as an empty string; setRegId does the same, but setGameId
        // writes its argument unchanged.
        if(userId == null){
            userId = "";
        }
        storage.writeString("userId", userId);
    }

    public synchronized void setGameId(String gameId) {
        storage.writeString("gameId", gameId);
    }

    public synchronized void setRegId(String regId) {
        if(regId == null){
            regId = "";
        }
        storage.writeString("regId", regId);
    }

}
