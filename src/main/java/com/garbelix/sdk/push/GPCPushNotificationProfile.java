/*
 * Persists push registration data and the custom-handling flag in a LocalStorage named
 * gpcsdk_push_storage_message. The registration data is user id, registration id, game id and app
 * version. storePushNotificationInfos writes all of them and stamps the current time. isExpire
 * compares that stamp with now to decide whether a day has passed.
 */
package com.garbelix.sdk.push;

import android.content.Context;

import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

public class GPCPushNotificationProfile {
    /**
     * 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; the product fits in an int before it is
     * widened to long.
     */
    private static final long EXPIRE_TIMESTAMP = 24 * 60 * 60 * 1000;
    private static final String TAG = "GPCPushNotificationProfile";
    private static final String PUSH_NOTIFICATION_PROFILE_NAME = "gpcsdk_push_storage_message";
    private static final String USER_ID_KEY = "user_id";
    private static final String REGID = "regId";
    private static final String GAMEID = "game_id";
    private static final String APP_VERSION = "appVersion";
    private static final String REGISTER_TIMESTAMP = "last_register_timestamp";
    private static final String PUSH_MESSAGE_HANDLE_FLAG = "pushMessageHandleFlag";
    private LocalStorage storage;

    public GPCPushNotificationProfile(Context context) {
        storage = new LocalStorage(context, PUSH_NOTIFICATION_PROFILE_NAME);
    }

    private long currentRegisterTimestamp() {
        return storage.readLong(REGISTER_TIMESTAMP);
    }

    private synchronized void setRegisterTimestamp(long timestamp) {
        storage.writeLong(REGISTER_TIMESTAMP, timestamp);
    }

    public int currentAppVersion() {
        return storage.readInt(APP_VERSION);
    }

    public String currentGameId() {
        return storage.readString(GAMEID);
    }

    public String currentRegId() {
        return storage.readString(REGID);
    }

    public String currentUserId() {
        return storage.readString(USER_ID_KEY);
    }

    public boolean isCustomHandleMessage() {
        return storage.readBoolean(PUSH_MESSAGE_HANDLE_FLAG);
    }

    /**
     * For example, with a stamp at T, now = T + 86,400,001 gives true, and exactly T + 86,400,000
     * gives false.
     */
    public boolean isExpire() {
        long now = System.currentTimeMillis();
        LogUtils.i(TAG, "currentTimeMillis - currentRegisterTimestamp() = " + (now - currentRegisterTimestamp()));
        if (now - currentRegisterTimestamp() > EXPIRE_TIMESTAMP) {
            return true;
        }
        return false;
    }

    public synchronized void setAppVersion(int appVersion) {
        storage.writeInt(APP_VERSION, appVersion);
    }

    public synchronized void setCustomHandleMessageFlag(boolean flag) {
        storage.writeBoolean(PUSH_MESSAGE_HANDLE_FLAG, flag);
    }

    /**
     * The timestamp is written last, after every value is stored, so isExpire measures from the
     * end of a full store.
     */
    public void storePushNotificationInfos(String userId, String regId, String gameId, int appVersion) {
        setUserId(userId);
        setRegId(regId);
        setGameId(gameId);
        setAppVersion(appVersion);
        setRegisterTimestamp(System.currentTimeMillis());
    }

    /**
     * A null game id is stored as "", so reads return an empty string rather than the null marker
     * for an absent value.
     */
    public synchronized void setGameId(String gameId) {
        if (gameId == null) {
            gameId = "";
        }
        storage.writeString(GAMEID, "" + gameId);
        LogUtils.i(TAG, "GameId:" + storage.readString(GAMEID));
    }

    public synchronized void setRegId(String regId) {
        if (regId == null) {
            regId = "";
        }
        storage.writeString(REGID, regId);
    }

    public synchronized void setUserId(String userId) {
        if (userId == null) {
            userId = "";
        }
        storage.writeString(USER_ID_KEY, userId);
    }
}
