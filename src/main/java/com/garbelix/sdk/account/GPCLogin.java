/*
 * Drives account login against the backend. start restores the stored session and verifies it;
 * when no stored session is valid, it asks whether this device is bound and then logs in as that
 * guest or creates a new device account. Each request method sends through AccountService, parses
 * the reply in its callback and reports either an error or a session built by
 * createSessionFromJson to the given listener. Expired sessions go to the GPCLoginDelegate, both
 * from start's verification and from "session_has_been_expired" notifications the constructor
 * subscribes to. setLoginDelegate must be called before start, which otherwise throws.
 */
package com.garbelix.sdk.account;

import android.content.Context;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.account.service.VerifyAccessKeyListener;
import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.sdk.error.GPCErrorCodeMaps;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCLogin implements GPCNotificationCenter.Observer
{
    public final static String TAG = "GPCLogin";
    public AccountService accountService;
    /**
     * Written and read under this object's lock in setLoginDelegate and notifySessionExpired;
     * start and onNotification read it directly.
     */
    public GPCLoginDelegate loginDelegate;
    public Context context;
    /**
     * Thirty days in seconds: 60 * 60 * 24 * 30 = 2,592,000.
     */
    public static int ACCESS_KEY_EXPIRED_IN = (60 * 60 * 24 * 30);

    public GPCLogin(Context context)
    {
        // Every request method below sends through this service and handles the reply in a
        // callback.
        this.accountService = MiscFactory.getAccountService();

        // The observer is registered as soon as the object is built, so onNotification can fire
        // before a delegate is set; in that case it does nothing.
        ModulesManager.notificationCenter().addObserver("session_has_been_expired", this);
    }

    public synchronized void setLoginDelegate(GPCLoginDelegate loginDelegate){
        this.loginDelegate = loginDelegate;
    }

    /**
     * Reached from start when verification reports expiry. With no delegate set, the expired
     * session is dropped.
     */
    public synchronized void notifySessionExpired(GPCSession expiredSession){
        if(loginDelegate != null){
            loginDelegate.onSessionExpired(expiredSession);
        }
    }


    /**
     * In verifyLocalSession, expired is true only in three cases: a verify time that has passed, a
     * time that cannot be parsed, or a key the server rejects. needReverify is false in every call
     * there.
     */
    public interface GPCSessionListener{
        /**
         * Called when session check finished.
         * @param exceptionData
         * @param expired
         * @param needReverify
         * @param session The session as param of the listener, if not exception occurred
         */
        public void onSessionExpired(GPCException exceptionData, boolean expired, boolean needReverify,
                                     GPCSession session);
    }


    /**
     * 尝试以恢复既有session的身份或者新建一个guest login session使玩家可以直接进入游戏，成功/失败的结果都会通过loginListener返回准备进入游戏
     * 同时如果本地session已过期，也会透过loginDelegate主动通知
     * @param loginListener
     * @throws Exception
     */
    public void start(GPCLoginListener loginListener) throws Exception{
        // The delegate must be set first because start reports an expired stored session only
        // through it; loginListener gets no callback in that case. loginListener must not be null,
        // since it is called without a check.
        if(loginDelegate == null){
            throw new Exception("loginDelegate is null");
        }

        // 还原session and 检查session是否过期

		// 如果过期，那么call callback并返回
		// 如果没有，那么call callback并返回

        LogUtils.d(TAG, "Attempt to restore session from local storage");

        // restoreAsCurrent loads the saved session and makes it current. A session that is not
        // valid sends the flow down the device-binding path instead.
        GPCSession session = GPCSessionManager.sharedInstance().restoreAsCurrent();
        if (session.isValid()){
            LogUtils.d(TAG, "Session fetched from local storage is valid:");
            session.dumpToLogCat();

            // Expiry goes to the delegate alone. Every other outcome goes to loginListener with
            // exceptionData as given, including a renewal transport error or a malformed renewal
            // reply, both of which pass the old session.
            this.verifyLocalSession(session, new GPCSessionListener() {
                @Override
                public void onSessionExpired(GPCException exceptionData,
                                             boolean expired, boolean needReverify, GPCSession session) {
                    if(expired || needReverify){
                        notifySessionExpired(session);
                    }else{
                        // 此事件已经被检查过、成功以session登入并且要怎么样进入下一步试用实现loginCompletionBlock的时机了
                        loginListener.onLoginFinished(exceptionData, session);
                    }
                }
            });

        }else{
            // 如果session检查失败，那么call check binding并且进入下一个阶段
            LogUtils.d(TAG, "Session fetched from local storage is valid. Trying to start as guest with device identifier");

            try {
                // A failed check is reported. If the device is already bound, the guest account is
                // logged in. Otherwise a new device account is created and logged in.
                this.checkDeviceHasBind(new GPCCheckAccountBindStateListener() {
                    @Override
                    public void onComplete(GPCException exceptionData, String userId,
                                           boolean hasBind, boolean goToBinding) {
                        if(exceptionData.isOccurred()){
                            loginListener.onLoginFinished(exceptionData, null);
                        }else if(hasBind){
                            // hasBind is true only when the server returned a non-zero user_id, so
                            // a user_id of 0 leads to createAndLoginWithDevice instead.
                            loginAsGuest(loginListener);
                        }else{
                            createAndLoginWithDevice(loginListener);
                        }
                    }
                });
            } catch (Exception e) {
                // Only an exception thrown while issuing the check lands here. loginListener then
                // gets the error and a null session, so start does not throw on this path.
                LogUtils.e(TAG, "", e);
                loginListener.onLoginFinished(GPCExceptionUtils.instantiatedException("110101", "10",
                        1001), null);
            }
        }
    }

    // 检查本地session的状态
    public final void verifyLocalSession(final GPCSession session, final GPCSessionListener sessionListener){

        // The stored verify time and access key lead to one of five outcomes: a verify time at or
        // before now is expired; a time still ahead is usable unless shouldRefreshSession asks for
        // renewal; no time and no key means nothing was stored; no time but a key, or a due
        // refresh, sends the key to the server; a session that is not valid is passed back as is.
        // The listener is called synchronously except when the server is asked.
        if(session.isValid())
        {
            // Case1: session 有效期到，需要重新走账号认证

            LogUtils.d(TAG, "Session fetched from local storage is valid:");
            session.dumpToLogCat();

            // Both values must be non-null, because the code below calls equals on them. An empty
            // string means the value is not set.
            String lastVerifiedTime = session.getTimeToVerify();//用户信息中验证时间,需要更新
            final String oldAccessKey = session.getAccesskey();//用户信息中的accesskey

                // Only the two paths that need a server check set this to "1". Every other path
                // has already called the listener before the check at the end.
                String shouldRiverify = "0";
                try {
                    if(!lastVerifiedTime.equals(""))
                    {

                        Date currentDate = new Date();//系统当前时间
                        // The stored time is parsed as yyyy-MM-dd HH:mm:ss in Locale.US. A
                        // different format throws ParseException, and the catch below reports the
                        // session as expired.
                        SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        // Example: with a stored "yyyy-MM-dd HH:mm:ss" time one second in the
                        // past, the current getTime is 1000 larger and the session is reported as
                        // expired.
                        Date date = dd.parse(lastVerifiedTime);

                        LogUtils.d(TAG, currentDate.getTime() +"=>"+date.getTime());
                        LogUtils.d(TAG, dd.format(currentDate) +"=>"+lastVerifiedTime);

                        // 若超过过期时间，后台会拒绝认证
                        if(currentDate.getTime() >= date.getTime())
                        {
                            // The check is >=, so a stored time equal to now, to the millisecond,
                            // also counts as expired.
                            LogUtils.d(TAG, "The current time is greater than the period of time");
                            // expired is true here, so start hands this session to the delegate
                            // instead of loginListener.
                            sessionListener.onSessionExpired(GPCException.exception("111906", "10")
                                            .underlyingException(GPCException.exception("7000")),
                                    true, false, session);

                            // 账号过期的情况直接返回
                            return;
                        }
                        else
                        {
                            // Case2: session 有效期没有到到，根据时间间隔判断是否需要走账号认证
                            if(GPCSessionManager.sharedInstance().shouldRefreshSession(currentDate) == false)
                            {
                                // When shouldRefreshSession returns false for the current time,
                                // the unexpired session is reported as usable without contacting
                                // the server.
                                LogUtils.d(TAG, "Local seesion normal, not expired");
                                sessionListener.onSessionExpired(GPCException.noneException(), false, false, session);
                            }
                            else
                            {
                                // When shouldRefreshSession returns true, the key is sent to the
                                // server for renewal even though its time has not yet passed.
                                shouldRiverify = "1";
                            }
                        }
                    }
                    else
                    {
                        // 未登录过
                        if(oldAccessKey.equals(""))
                        {
                            // With no verify time and no key there is nothing to verify. The
                            // session is reported with no error and not expired, so start passes
                            // it to loginListener.
                            LogUtils.d(TAG, "No Local seesion");
                            sessionListener.onSessionExpired(GPCException.noneException(), false, false, session);
                        }
                        else
                        {
                            LogUtils.d(TAG, "Local effective time is empty, Session accessKey is not empty");
                            // A key without a verify time has no known expiry, so the server is
                            // asked to confirm it.
                            shouldRiverify = "1";
                        }
                    }

                    // 需要续期时向后台验证accesskey
                    if(shouldRiverify.equals("1"))
                    {
                        LogUtils.d(TAG, "续期");
                        // The stored key is sent. On a pass, the reply string is read as a JSON
                        // object holding user_id, lifecycle and an optional access_token.
                        accountService.requestVerifyAccessKey(session.getAccesskey(),
                                new VerifyAccessKeyListener()
                                {
                                    @Override
                                    public void onComplete(GPCException exceptionData, boolean pass, String newGuestAccessToken)
                                    {
                                        // Renewal is accepted only when there is no transport
                                        // error and the server returns pass. A key the server
                                        // rejects is reported as expired; a transport error
                                        // reports the old session unchanged.
                                        if(exceptionData.isOccurred() == false && pass)
                                        {
                                            try {
                                                JSONObject jObject  = new JSONObject(newGuestAccessToken);
                                                String userId = jObject.getString("user_id");
                                                long accessExpiredTime = jObject.getLong("lifecycle");
                                                // lifecycle is in seconds and becomes an absolute
                                                // expiry in milliseconds. For example, a lifecycle
                                                // of 2592000 (30 days) gives now plus 2,592,000,000
                                                // ms, stored as a decimal string.
                                                accessExpiredTime = System.currentTimeMillis() + accessExpiredTime *1000;


                                                // When access_token is missing or JSON null, isNull
                                                // is true and the old key is kept, so a renewal can
                                                // extend the expiry without changing the key.
                                                String accesskey = oldAccessKey;
                                                if( !jObject.isNull("access_token"))
                                                {
                                                    accesskey = jObject.getString("access_token");
                                                }
                                                else
                                                {
                                                    LogUtils.d(TAG, "new AccessKey is null.");
                                                }

                                                GPCSSOToken ssoToken = GPCSSOToken.createFormJsonForAccessKeyReponse(accesskey, jObject);
                                                // Copies the login type, bind flag and third-party
                                                // fields from the old session, and takes the user
                                                // ID, key, expiry and SSO token from the reply.
                                                GPCSession s = GPCSessionManager.sharedInstance().quickCreate(
                                                        session.getLoginType(), userId, accesskey,
                                                        session.isHasBind(),
                                                        accessExpiredTime + "",
                                                        session.getThirdPlatformAccessKey(), session.getThirdPlatformId(),
                                                        ssoToken);
                                                LogUtils.d(TAG, "after  accesskey expirtion time have updated,Session fetched from local storage is valid:");
                                                session.dumpToLogCat();
                                                // On a successful renewal the listener gets the new
                                                // session s, with no error, not the stored one.
                                                sessionListener.onSessionExpired(GPCException.noneException(), false, false, s);

                                            } catch (JSONException e) {
                                                // A malformed renewal response is reported as an
                                                // error with the old session.
                                                LogUtils.e(TAG, "", e);
                                                sessionListener.onSessionExpired(GPCException.exception("111905", "10")
                                                        .underlyingException(GPCException.exception("5001")), false, false, session);
                                            }
                                        }
                                        else{
                                            LogUtils.e(TAG, " Because the network can not connect, accesskey could not be verified");
                                            sessionListener.onSessionExpired(exceptionData, !exceptionData.isOccurred(), false, session);
                                        }

                                    }

                                }
                        );
                    }
                }catch (ParseException e)
                {
                    // A time string that cannot be parsed leaves the key's expiry unknown, so the
                    // session is reported as expired.
                    LogUtils.e(TAG, "", e);
                    sessionListener.onSessionExpired(GPCException.exception("111906", "10")
                                    .underlyingException(GPCException.exception("7000")),
                            true, false, session);
                }
            }
            else
            {
                // start never reaches this branch because it checks isValid first; here the
                // invalid session is returned with no error and not expired.
                sessionListener.onSessionExpired(GPCException.noneException(), false, false, session);
            }
    }

    public interface GPCCheckAllowChangeMobilePhoneNumberListener {

        /**
         * @param exception
         * @param timeLeft
         * @param couldChangeMobilePhoneNumber
         * @param unsetChangeMobilePhoneNumberWarningMessage
         */
        public void onComplete(GPCException exception, long timeLeft,
                               boolean couldChangeMobilePhoneNumber,
                               long unsetChangeMobilePhoneNumberWarningMessage);
    }

    /**
     * In this class, every failure gives implementations a null userId and hasBind false. On
     * success hasBind is (user_id != 0), and goToBinding is false in every call.
     */
    public interface GPCCheckAccountBindStateListener {

        /**
         *
         * @param exceptionData Fail if exceptionDataCode != 0（RC_SUCCESS）
         * @param userId UserId
         * @param hasBind hasBind 是否已经绑定
         * @param goToBinding 目前已不使用
         */
        public void onComplete(GPCException exceptionData, String userId, boolean hasBind, boolean goToBinding);
    }

    public void checkThirdPartyAccountHasBind(GPCThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile,
                                                 final GPCCheckAccountBindStateListener listener){
        // Expects a reply shaped as {"error":{"code":N},"data":{"user_id":L}}. A transport failure
        // goes through createException with CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP and
        // 110501. A non-zero N gives 110504 wrapping N, and unparseable or incomplete JSON gives
        // 110505 wrapping 5001. The other request methods follow this same 01/04/05 pattern with
        // their own code prefix.
        accountService.checkThirdPartyAccountHasBind(thirdPartyAuthorizationProfile, new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException exceptionData, String errorInfo, GPCServiceRequest.ResponseExtraData responseExtraData) {
                LogUtils.d(TAG, "(binding/platform)rawResponse:" + errorInfo);
                // Without a listener the reply is only logged; the request has already been sent,
                // so its result is lost. The other request methods handle a missing listener the
                // same way.
                if(listener == null)
                {
                    LogUtils.w(TAG, "unset CheckAccountBindStateListener!");
                    return;
                }

                if(exceptionData.isOccurred()){
                    listener.onComplete(GPCException.createException(exceptionData, GPCErrorCodeMaps.CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP,
                            "110501"), null, false, false);
                    return;
                }

                JSONObject error;
                JSONObject data;
                try {
                    JSONObject rootJo = new JSONObject(errorInfo);

                    error = rootJo.getJSONObject("error");
                    int code = error.getInt("code");
                    if(0 == code){
                        data = rootJo.getJSONObject("data");
                        long userId = data.getLong("user_id");
                        // Example: user_id 12345 gives userId "12345" and hasBind true; user_id 0
                        // gives "0" and hasBind false, both with no error.
                        listener.onComplete(GPCException.noneException(), userId + "", userId != 0, false);
                    }else{
                        listener.onComplete(GPCException.exception("110504", "20").underlyingException(GPCException.exception(code+"")),
                                null, false, false);
                    }

                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    listener.onComplete(GPCException.exception("110505", "10").underlyingException(GPCException.exception("5001")),
                            null, false, false);
                }
            }
        });
    }


    /*
    * 检查设备绑定信息
    */
    public void checkDeviceHasBind(final GPCCheckAccountBindStateListener listener) {
        // Same request-and-parse pattern as checkThirdPartyAccountHasBind, but for this device,
        // with CHECK_DEVICE_BIND_STATE_CODE_MAP and codes 110601, 110604 and 110605. start uses
        // its hasBind to choose between loginAsGuest and createAndLoginWithDevice.
        accountService.checkDeviceHasBind(new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException exceptionData, String errorInfo, GPCServiceRequest.ResponseExtraData responseExtraData) {
                LogUtils.d(TAG, "(binding/guest)rawResponse:" + errorInfo);
                if(listener == null)
                {
                    LogUtils.w(TAG, "unset CheckAccountBindStateListener!");
                    return;
                }

                if(exceptionData.isOccurred()){
                    listener.onComplete(GPCException.createException(exceptionData, GPCErrorCodeMaps.CHECK_DEVICE_BIND_STATE_CODE_MAP,
                            "110601"), null, false, false);

                    return;
                }

                JSONObject error;
                JSONObject data;
                try {
                    JSONObject rootJo = new JSONObject(errorInfo);

                    error = rootJo.getJSONObject("error");

                    int code = error.getInt("code");
                    if(0 == code){
                        data = rootJo.getJSONObject("data");
                        long userId = data.getLong("user_id");

                        listener.onComplete(GPCException.noneException(), userId + "", userId != 0, false);
                    }else{
                        listener.onComplete(GPCException.exception("110604", "20").underlyingException(GPCException.exception(
                                code+"")), null, false, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);

                    listener.onComplete(GPCException.exception("110605", "10").underlyingException(GPCException.exception("5001")),
                            null, false, false);
                }
            }
        });
    }

    public void createAndLoginWithDevice(final GPCLoginListener listener) {
        // Creates an account for this device and logs in. On success the session is built with
        // hasBind true; failures use codes 110901, 110904 and 110905.
        accountService.createAndLoginWithDevice(new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException exceptionData, String errorInfo, GPCServiceRequest.ResponseExtraData responseExtraData) {
                LogUtils.d(TAG, "(member/guest)rawResponse:" + errorInfo);

                if(listener == null)
                {
                    LogUtils.w(TAG, "unset LoginListener!");
                    return;
                }

                if(exceptionData.isOccurred()){
                    listener.onLoginFinished(GPCException.createException(exceptionData, GPCErrorCodeMaps.CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP,
                            "110901"), null);
                    return;
                }

                JSONObject error;
                JSONObject data;
                try {
                    JSONObject rootJo = new JSONObject(errorInfo);

                    error = rootJo.getJSONObject("error");
                    int code = error.getInt("code");

                    if(0 == code){
                        // If a field is missing in data, createSessionFromJson throws
                        // JSONException, which the catch below reports as 110905. No
                        // new_user_login notification is posted in that case.
                        GPCSession session = createSessionFromJson(rootJo, true);
                        listener.onLoginFinished(GPCException.noneException(), session);
                        return;
                    }else if(915 == code)
                    {
                        LogUtils.e(TAG, "UDID illegality!");
                        // 重置UDID
                        ModulesManager.deviceIdModule().resetDeviceRegisterIdWithUUID();
                        createAndLoginWithDevice(listener);
                        return ;
                    }else{
                        listener.onLoginFinished(GPCException.exception("110904", "20").underlyingException(GPCException.exception(code+"")),
                                null);
                    }

                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    listener.onLoginFinished(GPCException.exception("110905", "10").underlyingException(GPCException.exception("5001")),
                            null);
                }
            }
        });
    }

    public void createAndLoginWithThirdPartyAuthorization(final GPCThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile,
                                                                       final GPCLoginListener listener) {
        // Creates an account from the third-party profile and logs in. On success the session is
        // built with hasBind true; failures use codes 111201, 111204 and 111205.
        accountService.createAndLoginWithThirdPartyAuthorization(thirdPartyAuthorizationProfile,
                new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException exceptionData, String errorInfo, GPCServiceRequest.ResponseExtraData responseExtraData) {
                        LogUtils.d(TAG, "(member/platform)rawResponse:" + errorInfo);

                        if(listener == null)
                        {
                            LogUtils.w(TAG, "unset LoginListener!");
                            return;
                        }

                        if(exceptionData.isOccurred()){
                            listener.onLoginFinished(GPCException.createException(exceptionData,
                                    GPCErrorCodeMaps.CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP, "111201"), null);
                            return;
                        }

                        JSONObject error;
                        JSONObject data;
                        try {
                            JSONObject rootJo = new JSONObject(errorInfo);

                            error = rootJo.getJSONObject("error");
                            int code = error.getInt("code");

                            if(0 == code){
                                GPCSession session = createSessionFromJson(rootJo, true);
                                listener.onLoginFinished(GPCException.noneException(), session);
                            }else{
                                listener.onLoginFinished(GPCException.exception("111204", "20").underlyingException(GPCException.exception(code+"")),
                                        null);
                            }

                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onLoginFinished(GPCException.exception("111205", "10").underlyingException(GPCException.exception("5001")),
                                    null);
                        }
                    }
                });
    }

    /**
     * 以guest账号身份进行登录
     * @param listener
     */
    public void loginAsGuest(final GPCLoginListener listener) {

        // start calls this when the device check reports hasBind. On success the session is built
        // with hasBind false, unlike the two create methods, which pass true; failures use 110201,
        // 110204 and 110205.
        accountService.loginAsGuest(new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException exceptionData, String rawRespnose, GPCServiceRequest.ResponseExtraData responseExtraData)
            {
                LogUtils.d(TAG, "(access_token/guest)rawResponse:" + rawRespnose);

                if(listener == null)
                {
                    LogUtils.w(TAG, "unset LoginListener!");
                    return;
                }

                if(exceptionData.isOccurred()){
                    listener.onLoginFinished(GPCException.createException(exceptionData, GPCErrorCodeMaps.GUEST_LOGIN_CODE_MAP,
                            "110201"), null);
                    return;
                }

                JSONObject error;
                JSONObject data;
                try {
                    JSONObject rootJo = new JSONObject(rawRespnose);

                    error = rootJo.getJSONObject("error");
                    int code = error.getInt("code");

                    if(0 == code){
                        GPCSession session = createSessionFromJson(rootJo, false);
                        listener.onLoginFinished(GPCException.noneException(), session);
                    }else{
                        listener.onLoginFinished(GPCException.exception("110204", "20").underlyingException(GPCException.exception(code+"")),
                                null);
                    }

                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);

                    listener.onLoginFinished(GPCException.exception("110205", "10").underlyingException(GPCException.exception("5001")),
                            null);
                }
            }

        });
    }


    public void loginWithThirdPartyAccount(final GPCThirdPartyAuthorizationProfile tpAuthorizationProfile,
                                                 final GPCLoginListener listener)
    {

        // Logs in with the given third-party profile. On success the session is built with hasBind
        // false; failures use 110401, 110404 and 110405.
        accountService.loginWithThirdPartyAccount(tpAuthorizationProfile, new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException exceptionData, String rawResponse, GPCServiceRequest.ResponseExtraData responseExtraData) {
                LogUtils.d(TAG, "(access_token/platform)rawResponse:" + rawResponse);

                if(listener == null)
                {
                    LogUtils.w(TAG, "unset LoginListener!");
                    return;
                }

                if(exceptionData.isOccurred()){
                    listener.onLoginFinished(GPCException.createException(exceptionData, GPCErrorCodeMaps.THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP,
                            "110401"), null);
                    return;
                }

                JSONObject error;
                JSONObject data;
                try {
                    JSONObject rootJo = new JSONObject(rawResponse);

                    error = rootJo.getJSONObject("error");
                    int code = error.getInt("code");

                    if(0 == code){
                        GPCSession session = createSessionFromJson(rootJo, false);
                        listener.onLoginFinished(GPCException.noneException(), session);
                    }else{
                        listener.onLoginFinished(GPCException.exception("110404", "20").underlyingException(GPCException.exception(code+"")),
                                null);
                    }

                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);

                    listener.onLoginFinished(GPCException.exception("110405", "10").underlyingException(GPCException.exception("5001")),
                            null);
                }

            }

        });
    }


    public final GPCSession createSessionFromJson(JSONObject rootJo, boolean hasBind) throws JSONException
    {
        // Reads data.user_id, data.access_token and token_info's type, lifecycle and key. Any
        // missing field throws JSONException before the notification is posted, and each caller
        // here catches it as its 05 error.
        JSONObject data = rootJo.getJSONObject("data");
        String userId = data.getString("user_id");

        String accessKey = data.getString("access_token");
        // token_info.lifecycle is in seconds. A lifecycle of 86400 makes the stored expiry now
        // plus 86,400,000 ms, passed on as a decimal string.
        JSONObject tokenInfo = data.getJSONObject("token_info");
        String type = tokenInfo.getString("type");

        // 有效期
        long accessKeyExp = System.currentTimeMillis() + (tokenInfo.getLong("lifecycle")*1000);

        String tpAccessToken = tokenInfo.getString("key");


        GPCSSOToken ssoToken;
        ssoToken = GPCSSOToken.createFormJsonForAccessKeyReponse(accessKey, data);

        // Posted on every successful parse before quickCreate builds the session, so observers see
        // it for logins of existing accounts too, not only for newly created ones.
        GPCNotification notification = new GPCNotification("new_user_login");
        ModulesManager.notificationCenter().postNotification(notification);

        // The caller's hasBind is passed as the last argument, separate from the fixed true in the
        // fourth position.
        return GPCSessionManager.sharedInstance().quickCreate(
                GPCSDKConstant.GPCLoginType.getInstanceFromTypeName(type), userId, accessKey, true,
                accessKeyExp + "",
                null, tpAccessToken, ssoToken,
                hasBind);
    }


    @Override
    public void onNotification(GPCNotification notification) {

        // The notification's name is not checked here. Only a GPCSession object is forwarded to
        // the delegate, any other object is logged as an error, and with no delegate nothing
        // happens.
        if(this.loginDelegate != null)
        {
            boolean isGPCSession = notification.getObject() instanceof GPCSession;
            if(isGPCSession){
                GPCSession expiredSession = (GPCSession)notification.getObject();
                loginDelegate.onSessionExpired(expiredSession);
            }else{
                LogUtils.e(TAG, "notification object is not a Session!!");
            }
        }


    }
}
