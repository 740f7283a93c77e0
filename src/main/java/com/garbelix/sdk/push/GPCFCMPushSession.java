/*
 * Persists a single token string under the key "token" in a local storage area named
 * fcm_push_session_info, so currentToken returns the last value given to updateToken.
 */
package com.garbelix.sdk.push;

import android.content.Context;

import com.garbelix.util.LocalStorage;

public class GPCFCMPushSession {
    public static final String FCM_PUSH_SESSION_INFO = "fcm_push_session_info";
    public static final String TOKEN = "token";
    public LocalStorage storage;

    public GPCFCMPushSession(Context context) {
        this.storage = new LocalStorage(context, FCM_PUSH_SESSION_INFO);
    }

    public void updateToken(String token) {
        this.storage.writeString("token", token);
    }

    public String currentToken() {
        return this.storage.readString("token");
    }
}
