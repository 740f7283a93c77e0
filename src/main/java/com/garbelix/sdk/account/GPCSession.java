/*
 * Holds one user's login state: user id, access key, expiry time, bind state, third-party id and
 * key, extras, login type and a cached web SSO token. Most accessors are synchronized on the
 * instance, and setters for strings store "" in place of null. createDataStruct and
 * parseDataStruct move part of this state to and from EncryptedStorageUtil.DataStruct.
 * requestSSOTokenForWeb returns the cached SSO token while it is valid. Otherwise it asks
 * GPCSessionServiceAGImpl for a new one using the access key, and it persists the current session
 * through GPCSessionManager once a new token arrives. upateSession overwrites this session with
 * another one's state.
 */
package com.garbelix.sdk.account;

import android.text.TextUtils;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.service.GPCSessionServiceAGImpl;
import com.garbelix.sdk.account.service.RequestSSOTokenListener;
import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.sdk.account.utils.EncryptedStorageUtil;
import com.garbelix.sdk.error.GPCErrorCodeMaps;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.operations.migrate.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class GPCSession {

    public static final String TAG = "GPCSession";
    private String  userId;
    private String  accessKey;
    private boolean accountNewlyCreated;
    /**
     * Expiry as text in "yyyy-MM-dd HH:mm:ss", which isSessionExpired parses in the device's
     * default time zone; it is null until setTimeToVerify or upateSession runs.
     */
    private String  timeToVerify;
    private boolean hasBind;
    private String  thirdPlatformId;
    private String  thirdPlatformAccessKey;
    /**
     * Held by reference: setExtra and upateSession store the caller's map itself.
     */
    private Map<String, String> extras;
    /**
     * Cached web SSO token; it is set by the constructor, parseDataStruct, upateSession or a
     * successful requestSSOTokenForWeb, and null means none is cached.
     */
    private GPCSSOToken ssoToken;
    private GPCSDKConstant.GPCLoginType loginType;

    public GPCSession() {
        // The hash code lets log readers tell separate session instances apart.
        LogUtils.d(TAG, "Session " + this.hashCode() + " create");
    }

    public GPCSession(GPCSSOToken ssoToken) {
        LogUtils.d(TAG, "Session " + this.hashCode() + " create");
        this.ssoToken = ssoToken;
    }

    /**
     * Only accessKey, userId and the serialized SSO token go into the struct; login type, expiry,
     * bind state, third-party fields and extras are not carried. A missing token is written as "".
     */
    public EncryptedStorageUtil.DataStruct createDataStruct() {
        EncryptedStorageUtil.DataStruct dataStruct = new EncryptedStorageUtil.DataStruct();
        dataStruct.accessKey = getAccesskey();
        dataStruct.userId = getUserId();
        dataStruct.SSOTokenData = ssoToken != null ? ssoToken.toPersistenceJson() : "";
        return dataStruct;
    }

    public synchronized void dumpToLogCat() {
        LogUtils.i(TAG, "Session loginType: " + getLoginType());
        LogUtils.i(TAG, "Session Id: " + getUserId());
        // credentials are masked so they never reach the log
        LogUtils.d(TAG, "Session accessKey: " + (TextUtils.isEmpty(getAccesskey()) ? "" : "******"));
        LogUtils.d(TAG, "Session accessKey timeToVerify: " + getTimeToVerify());
        LogUtils.d(TAG, "Session bind state: " + isHasBind());
        LogUtils.d(TAG, "Session thirdPlatformId: " + getThirdPlatformId());
        LogUtils.d(TAG, "Session thirdPlatformAccessKey: "
                + (TextUtils.isEmpty(getThirdPlatformAccessKey()) ? "" : "******"));
        LogUtils.d(TAG, "Session accountNewlyCreated: " + isAccountNewlyCreated());
    }

    public synchronized String getAccesskey() {
        return accessKey;
    }

    public synchronized Map<String, String> getExtra() {
        return extras;
    }

    public synchronized GPCSDKConstant.GPCLoginType getLoginType() {
        return loginType;
    }

    @Deprecated
    public synchronized String getThirdPlatformAccessKey() {
        return thirdPlatformAccessKey;
    }

    public synchronized String getThirdPlatformId() {
        return thirdPlatformId;
    }

    public synchronized String getTimeToVerify() {
        return timeToVerify;
    }

    /**
     * Not synchronized, and it does not check ssoToken.isValid(); it returns "" only when no token
     * object is cached.
     */
    public String getWebSSOToken() {
        return ssoToken == null ? "" : ssoToken.getSsoToken();
    }

    public synchronized String getUserId() {
        return userId;
    }

    public boolean isAccountNewlyCreated() {
        return accountNewlyCreated;
    }

    public synchronized boolean isHasBind() {
        return hasBind;
    }

    /**
     * Returns true only when the time parses and now is at or past it in milliseconds, so an exact
     * match counts as expired. "" returns false. A null (never set) or malformed value makes parse
     * throw; the catch logs it and also returns false.
     */
    public boolean isSessionExpired() {
        try {
            String verifyTimeString = getTimeToVerify();
            if (!TextUtils.equals("", verifyTimeString)) {
                Date    nowTime        = new Date();
                Date verifyTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(verifyTimeString);
                return nowTime.getTime() >= verifyTime.getTime();
            }
            return false;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return false;
        }
    }

    /**
     * Valid means the login type is not NONE and the access key is non-empty. A null login type
     * passes the first check, so only the key decides. The log text says isAcceptable but refers
     * to this check.
     */
    public boolean isValid() {
        LogUtils.d(TAG, "In isAcceptable");
        boolean isNoneLogin = this.loginType == GPCSDKConstant.GPCLoginType.NONE;
        boolean isValidExist;
        isValidExist = !isNoneLogin
                && !TextUtils.isEmpty(this.accessKey);
        boolean isAcceptable = isValidExist;
        if (isAcceptable) {
            LogUtils.i(TAG, "Session is valid");
        } else {
            LogUtils.i(TAG, "Session is invalid");
        }
        LogUtils.d(TAG, "Out isAcceptable");
        return isAcceptable;
    }

    /**
     * Restores only the access key and SSO token; the struct's userId is not read here. Empty
     * token data leaves any cached ssoToken unchanged, and a null struct changes nothing.
     */
    public void parseDataStruct(EncryptedStorageUtil.DataStruct dataStruct) {
        if (dataStruct != null) {
            setAccesskey(dataStruct.accessKey);
            if (!TextUtils.isEmpty(dataStruct.SSOTokenData)) {
                ssoToken = GPCSSOToken.createFormPersistenceJson(dataStruct.SSOTokenData);
            }
        }
    }

    /**
     * The listener is called exactly once: either at once from the cache, or from the service
     * callback.
     */
    public synchronized void requestSSOTokenForWeb(
            String entryMethod,
            final GPCRequestSSOTokenForWebListener listener
    ) {
        // A cached but invalid token is not cleared, because the failure path below falls back to
        // it.
        if (this.ssoToken != null) {
            LogUtils.d(TAG, "Web SSO Token memory cache exist.");
            // A valid cached token is returned synchronously, with no service call.
            if (ssoToken.isValid()) {
                LogUtils.d(TAG, "cached Web SSO Token is valid."
                        + " ExpiresAt:" + ssoToken.getExpiresAt());
                listener.onComplete(GPCException.noneException(), ssoToken.getSsoToken());
                return;
            }
        }
        // The request uses the access key as it is when this method runs.
        GPCSessionServiceAGImpl service = new GPCSessionServiceAGImpl();
        final String finalEntryMethod = entryMethod;
        service.requestSSOToken(
                this.accessKey,
                new RequestSSOTokenListener() {
                    @Override
                    public void onFinished(
                            GPCException e,
                            GPCSSOToken token,
                            String traceID
                    ) {
                        if (e.isOccurred()) {
                            // do/while(false) lets the fallback branch break out and skip the
                            // error callback.
                            do {
                                // Fallback: if the request fails but a non-empty cached token
                                // exists, the caller gets that token with no error, and the
                                // failure is recorded only as an SDK event.
                                if (ssoToken != null
                                        && !TextUtils.isEmpty(ssoToken.getSsoToken())) {
                                    listener.onComplete(
                                            GPCException.noneException(),
                                            ssoToken.getSsoToken()
                                    );
                                    // send sdk event
                                    SDKEventHelper.Companion.logSSOTokenFailedEvent(e, finalEntryMethod, traceID);
                                    break;
                                }
                                // With nothing to fall back on, e is mapped through
                                // REQUEST_SSO_TOKEN_MAP with "115004" passed as the code, and the
                                // token is null.
                                listener.onComplete(
                                        GPCException.createException(
                                                e,
                                                GPCErrorCodeMaps.REQUEST_SSO_TOKEN_MAP,
                                                "115004"
                                        ), null
                                );
                            } while (false);

                            return;
                        }
                        // The cache is replaced before storeCurrentSession, so a persisted copy of
                        // this session includes the new token; the stored session is whatever the
                        // manager holds as current.
                        ssoToken = token;
                        GPCSessionManager.sharedInstance().storeCurrentSession();
                        listener.onComplete(GPCException.noneException(), ssoToken.getSsoToken());
                    }
                }
        );
    }

    public void setAccountNewlyCreated(boolean accountNewlyCreated) {
        this.accountNewlyCreated = accountNewlyCreated;
    }

    /**
     * Null becomes "", so isValid treats a null key the same as an empty one.
     */
    public synchronized void setAccesskey(String accessKey) {
        this.accessKey = accessKey == null ? "" : accessKey;
    }

    public synchronized void setExtra(Map<String, String> extra) {
        this.extras = extra;
    }

    public synchronized void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
    }

    public synchronized void setLoginType(GPCSDKConstant.GPCLoginType loginType) {
        this.loginType = loginType;
    }

    @Deprecated
    public synchronized void setThirdPlatformAccessKey(String thirdPlatformAccessKey) {
        this.thirdPlatformAccessKey = thirdPlatformAccessKey == null ? "" : thirdPlatformAccessKey;
    }

    public synchronized void setThirdPlatformId(String thirdPlatformId) {
        this.thirdPlatformId = thirdPlatformId == null ? "" : thirdPlatformId;
    }

    public synchronized void setTimeToVerify(String timeToVerify) {
        this.timeToVerify = timeToVerify == null ? "" : timeToVerify;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    /**
     * Copies every field through the setters, so null strings from updatedSession become "". The
     * extras map and the SSO token object are shared with updatedSession, not duplicated. Each
     * setter takes the lock on its own.
     */
    public void upateSession(GPCSession updatedSession) {
        setLoginType(updatedSession.getLoginType());
        setUserId(updatedSession.getUserId());
        setAccesskey(updatedSession.getAccesskey());
        setTimeToVerify(updatedSession.getTimeToVerify());
        setHasBind(updatedSession.isHasBind());
        setThirdPlatformId(updatedSession.getThirdPlatformId());
        setThirdPlatformAccessKey(updatedSession.getThirdPlatformAccessKey());
        setExtra(updatedSession.getExtra());
        setAccountNewlyCreated(updatedSession.isAccountNewlyCreated());
        this.ssoToken = updatedSession.ssoToken;
    }

    /**
     * On success err is GPCException.noneException() and token holds the SSO token; on a failure
     * with no fallback, token is null.
     */
    public interface GPCRequestSSOTokenForWebListener {

        void onComplete(
                GPCException err,
                String token
        );
    }
}
