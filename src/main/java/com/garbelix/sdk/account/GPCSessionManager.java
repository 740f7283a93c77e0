package com.garbelix.sdk.account;

import android.content.Context;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.sdk.account.utils.EncryptedStorageUtil;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the current session and keeps it across starts: the plain fields in local storage, the
 * secrets through EncryptedStorageUtil.
 */
public class GPCSessionManager {
    public static final String TAG = "GPCSessionManager";
    public static final String STORAGE_NAME = "gpc_session";

    private static GPCSessionManager instance;
    private GPCSession currentSession;

    /**
     * Created lazily under the class lock, so only one manager holds the current session.
     */
    public static synchronized GPCSessionManager sharedInstance() {
        if (instance == null) {
            instance = new GPCSessionManager();
        }
        return instance;
    }

    /**
     * Null until a session is restored or created.
     */
    public synchronized GPCSession currentSession() {
        return currentSession;
    }

    /**
     * Reads the stored session and makes it current. With nothing stored the session has login
     * type NONE and an empty access key, so it is not valid.
     */
    public synchronized GPCSession restoreAsCurrent() {
        Context context = ModulesManager.getContext();
        LocalStorage storage = new LocalStorage(context, STORAGE_NAME);
        GPCSession session = new GPCSession();
        // Secrets are not in plain storage, so both access keys start empty and the session stays
        // invalid unless the encrypted store supplies them.
        session.setAccesskey("");
        // A missing or unknown login_type reads as NONE.
        session.setLoginType(GPCSDKConstant.GPCLoginType.getInstanceFromTypeName(storage.readString("login_type", "")));
        session.setUserId(storage.readString("user_id", ""));
        session.setTimeToVerify(storage.readString("time_to_verify", ""));
        session.setHasBind(storage.readBoolean("has_bind", false));
        session.setThirdPlatformId(storage.readString("third_platform_id", ""));
        session.setThirdPlatformAccessKey("");
        // load gives null when nothing is stored or the data cannot be decrypted.
        session.parseDataStruct(EncryptedStorageUtil.load(context));
        // Made current before returning, so modules hear of a change of user id here too.
        setCurrent(session);
        return session;
    }

    public synchronized void storeCurrentSession() {
        // Before any session exists there is nothing to write, and the stored values stay as they
        // are.
        if (currentSession == null) {
            return;
        }
        Context context = ModulesManager.getContext();
        LocalStorage storage = new LocalStorage(context, STORAGE_NAME);
        // Only the non-secret fields go to plain storage; the access key travels through
        // EncryptedStorageUtil alone.
        storage.writeString("login_type", GPCSDKConstant.GPCLoginType.getLoginTypeValue(currentSession.getLoginType()));
        storage.writeString("user_id", currentSession.getUserId());
        storage.writeString("time_to_verify", currentSession.getTimeToVerify());
        storage.writeBoolean("has_bind", currentSession.isHasBind());
        storage.writeString("third_platform_id", currentSession.getThirdPlatformId());
        // Without a keystore key the secrets are dropped, but the plain fields above are already
        // written.
        EncryptedStorageUtil.save(context, currentSession.createDataStruct());
    }

    /**
     * The access key is renewed once less than GPCLogin.ACCESS_KEY_EXPIRED_IN seconds of it are
     * left.
     */
    public synchronized boolean shouldRefreshSession(Date now) {
        // An empty expiry gives no renewal.
        if (currentSession == null || currentSession.getTimeToVerify().equals("")) {
            return false;
        }
        try {
            // Parsed in the default time zone, the same one quickCreate formats in, so the instant
            // survives the round trip; Locale.US keeps the digits ASCII.
            Date expiry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(currentSession.getTimeToVerify());
            // If ACCESS_KEY_EXPIRED_IN were 600, an expiry 5 minutes ahead gives 300,000 < 600,000
            // ms, so renew; a key already past expiry gives a negative gap and renews too. The
            // 1000L keeps the product a long.
            return expiry.getTime() - now.getTime() < GPCLogin.ACCESS_KEY_EXPIRED_IN * 1000L;
        } catch (Exception e) {
            // An unparseable expiry is logged and never triggers a renewal.
            LogUtils.e(TAG, "", e);
            return false;
        }
    }

    /**
     * Same as the full form, with accountNewlyCreated false.
     */
    public GPCSession quickCreate(GPCSDKConstant.GPCLoginType loginType, String userId, String accessKey, boolean hasBind,
                                  String expiryMillis, String thirdPlatformAccessKey, String thirdPlatformId,
                                  GPCSSOToken ssoToken) {
        return quickCreate(loginType, userId, accessKey, hasBind, expiryMillis, thirdPlatformAccessKey, thirdPlatformId,
                ssoToken, false);
    }

    /**
     * Builds a session from a login answer, makes it current and stores it.
     *
     * @param expiryMillis the access key's expiry, epoch milliseconds as text
     */
    public synchronized GPCSession quickCreate(GPCSDKConstant.GPCLoginType loginType, String userId, String accessKey,
                                               boolean hasBind, String expiryMillis, String thirdPlatformAccessKey,
                                               String thirdPlatformId, GPCSSOToken ssoToken, boolean accountNewlyCreated) {
        GPCSession session = new GPCSession(ssoToken);
        session.setLoginType(loginType);
        session.setUserId(userId);
        session.setAccesskey(accessKey);
        session.setHasBind(hasBind);
        // The format keeps whole seconds and drops the milliseconds. A null or non-numeric
        // expiryMillis makes Long.parseLong throw here, before anything becomes current or is
        // stored.
        session.setTimeToVerify(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(Long.parseLong(expiryMillis))));
        session.setThirdPlatformAccessKey(thirdPlatformAccessKey);
        session.setThirdPlatformId(thirdPlatformId);
        session.setAccountNewlyCreated(accountNewlyCreated);
        // Made current first, because storeCurrentSession writes whatever is current.
        setCurrent(session);
        storeCurrentSession();
        return session;
    }

    /** Makes the session current; the modules hear of a change of user. */
    private void setCurrent(GPCSession session) {
        // With no previous session, the old id counts as empty.
        String oldUserId = currentSession == null ? "" : currentSession.getUserId();
        currentSession = session;
        // The modules hear only of real changes; the same user logging in again is silent.
        if (!oldUserId.equals(session.getUserId())) {
            ModulesManager.onUserIdChange(oldUserId, session.getUserId());
        }
    }
}
