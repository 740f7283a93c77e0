/*
 * Implements the SDK's agreement-signing and consent calls: most of them fetch a web SSO token
 * from the compat proxy, call the V1 or V2 agreement service and forward the result to the
 * caller's listener. A per-game, per-user timestamp in local storage lets requestStatus skip the
 * server for one day; successful signings, consent updates and a status value of 1 refresh it. The
 * presigned methods record choices in NorlaRoStateRecord without a server call and mark device or
 * user state unsynced. checkAgreementsPendingSigning then answers from that record, and
 * sign(listener) later pushes it to the server and marks the user synced. setCompatProxy swaps in
 * new services and rewires any controllers already handed out.
 */
package com.garbelix.sdk.norlaro;

import agreement.signing.NorlaRoDataCacher;
import agreement.signing.NorlaRoStateRecord;
import norlaro.impl.NorlaRoServiceImpl;
import agreementservice.AgreementSigningServiceV2Impl;

import android.text.TextUtils;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.norlaro.auth.GPCGuardianVerification;
import com.garbelix.sdk.norlaro.auth.GPCGuardianVerificationCompatProxy;
import com.garbelix.sdk.norlaro.auth.GuardianVerification;
import com.garbelix.sdk.norlaro.bean.GPCAgreement;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoFile;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoGuardianVerification;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoInSetting;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoStatus;
import com.garbelix.sdk.norlaro.bean.GPCAssignedAgreements;
import com.garbelix.sdk.norlaro.bean.GPCCOPPAStatus;
import com.garbelix.sdk.norlaro.listener.GPCAssignedAgreementsRequestListener;
import com.garbelix.sdk.norlaro.listener.GPCCheckAgreementsPendingSigningListener;
import com.garbelix.sdk.norlaro.listener.GPCCheckCOPPAStatusListener;
import com.garbelix.sdk.norlaro.listener.GPCGuardianVerificationRequestListener;
import com.garbelix.sdk.norlaro.listener.GPCRestoreAllAgreementsListener;
import com.garbelix.sdk.norlaro.listener.GPCRestoreAssignedAgreementsListener;
import com.garbelix.sdk.norlaro.listener.GPCSigningListener;
import com.garbelix.sdk.norlaro.listener.GPCStatusRequestListener;
import com.garbelix.sdk.norlaro.service.NorlaRoService;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.network.NetworkExcutor;
import com.garbelix.operations.migrate.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance serves both the GPCNorlaRo and GPCNorlaRoV2 interfaces, so V1 and V2 calls share
 * the same proxy, services, state record and local storage.
 */
public class GPCNorlaRoImpl implements GPCNorlaRo ,GPCNorlaRoV2 {
    public static final String TAG = "GPCNorlaRo";
    /**
     * Name of the LocalStorage profile opened in the constructor; the last-signing timestamps are
     * stored under it.
     */
    public static String SIGNING_STATUS_PROFILE = "signing_status.profile";
    /**
     * Prefix of the key built by lastSigningTimestampKey; changing it makes stored timestamps
     * unreachable, so requestStatus would go to the server again.
     */
    public static String LAST_SIGNING_TIMESTAMP = "last_signing_timestamp_v2";
    public static String INFORM_TYPE_ASAP = "asap";
    public static String INFORM_TYPE_KINDLY = "kindly";

    /**
     * Null until the first signing() call builds it; setCompatProxy rewires it once it exists.
     */
    public GPCNorlaRoController signingController;
    /**
     * Built lazily by termination() and rewired by setCompatProxy, like signingController.
     */
    public GPCAgreementTerminationController terminationController;
    /**
     * Supplies the game id, user id and web SSO tokens used here; starts as the default proxy and
     * is replaced only by a non-null setCompatProxy argument.
     */
    public GPCNorlaRoCompatProxy compatProxy;

    public String gameId;
    /**
     * V1 service, taken from MiscFactory at construction and replaced by a fresh
     * NorlaRoServiceImpl in setCompatProxy.
     */
    public NorlaRoService norlaRoService;
    /**
     * V2 service used for status checks, signing, consent updates, COPPA and restore calls; it is
     * always constructed around agreementCache.
     */
    public AgreementSigningServiceV2Impl  norlaRoServiceV2;
    public GuardianVerification guardianVerification;
    public LocalStorage localStorage;
    /**
     * Cached result of requestAssignedAgreements; a null object or a null or empty agreement list
     * makes the next call fetch again.
     */
    public GPCAssignedAgreements assignedAgreements;
    /**
     * Shared record of presigned flags, device and per-user sync flags, agree type, agreement
     * policies, region and consent item lists, written by the presigned methods and read by the
     * sign and check flows.
     */
    public NorlaRoStateRecord norlaRoStateRecord;
    /**
     * Passed to every V2 service built here; cacheDataForUser is called on it when a status value
     * of 1 arrives and before a deferred signing is sent.
     */
    public NorlaRoDataCacher agreementCache;



    /**
     * Opens the signing-status storage with the context from ModulesManager at construction time.
     * The guardian verification created here gets its compat proxy adapter only when
     * setCompatProxy runs.
     */
    public GPCNorlaRoImpl(String gameId) {
        localStorage = new LocalStorage(ModulesManager.getContext(), SIGNING_STATUS_PROFILE);
        this.gameId = gameId;
        this.compatProxy = new GPCNorlaRoDefaultCompatProxy();
        norlaRoStateRecord = new NorlaRoStateRecord();
        agreementCache = new NorlaRoDataCacher();
        this.norlaRoService = MiscFactory.getNorlaRoService();
        this.norlaRoServiceV2 = new AgreementSigningServiceV2Impl(agreementCache);
        this.guardianVerification = new GPCGuardianVerification();
    }

    /**
     * Joins prefix, game id and user id with underscores, so each game and user pair keeps its own
     * timestamp. For game "g1" and user "u7" the key is "last_signing_timestamp_v2_g1_u7". Both
     * ids are read from the proxy on every call, so a user switch changes the key.
     */
    public static String lastSigningTimestampKey(GPCNorlaRoCompatProxy compatProxy) {
        String gameId = compatProxy.getGameId();
        String userId = compatProxy.getUserID();
        return LAST_SIGNING_TIMESTAMP + "_" + gameId + "_" +userId;
    }

    @Override
    public void requestAssignedAgreements(final GPCAssignedAgreementsRequestListener listener) {
        if (assignedAgreements == null ||
                assignedAgreements.getAgreements() == null ||
                assignedAgreements.getAgreements().size() <= 0) {
            this.norlaRoService.requestAssignedAgreementsForSetting(new GPCAssignedAgreementsRequestListener() {
                @Override
                public void onResponse(GPCException error, GPCAssignedAgreements inSetting) {
                    assignedAgreements = inSetting;
                    listener.onResponse(error, inSetting);
                }
            });
        } else {
            // Cached answers always report a none exception.
            listener.onResponse(GPCException.noneException(), assignedAgreements);
        }
    }

    @Override
    public GPCNorlaRoController signing() {
        if (signingController == null) {
            signingController = new GPCNorlaRoController(this.gameId);
            signingController.setNorlaRoService(norlaRoService);
            signingController.setNorlaRoServiceV2(norlaRoServiceV2);
            signingController.setNorlaRoCompatProxy(compatProxy);
            signingController.setGuardianVerification(guardianVerification);
        }
        return signingController;
    }

    @Override
    public GPCAgreementTerminationController termination() {
        if (terminationController == null) {
            terminationController = new GPCAgreementTerminationController();
            terminationController.setNorlaRoService(norlaRoService);
            terminationController.setNorlaRoServiceV2(norlaRoServiceV2);
            terminationController.setNorlaRoCompatProxy(compatProxy);
        }
        return terminationController;
    }

    @Override
    public void setCompatProxy(final GPCNorlaRoCompatProxy compatProxy) {
        if (compatProxy == null) {
            return;
        }
        LogUtils.d(TAG, "setCompatProxy");

        this.compatProxy = compatProxy;

        // Both services are recreated, the V1 one as NorlaRoServiceImpl rather than from
        // MiscFactory, and the V2 one around the same agreementCache, so cached agreement data
        // carries over to the new V2 service.
        this.norlaRoService = new NorlaRoServiceImpl();
        this.norlaRoServiceV2 = new AgreementSigningServiceV2Impl(this.agreementCache);

        // Controllers already handed out are repointed to the new services and proxy, so they stop
        // using the replaced ones.
        if (signingController != null) {
            signingController.setNorlaRoService(norlaRoService);
            signingController.setNorlaRoServiceV2(norlaRoServiceV2);
            signingController.setNorlaRoCompatProxy(compatProxy);
            signingController.setGuardianVerification(guardianVerification);
        }

        if (terminationController != null) {
            terminationController.setNorlaRoService(norlaRoService);
            terminationController.setNorlaRoServiceV2(norlaRoServiceV2);
            terminationController.setNorlaRoCompatProxy(compatProxy);
        }

        // Adapts the SDK proxy to the guardian verification's own proxy interface; each method
        // delegates to the new compatProxy when called. Only the instance held at this moment gets
        // the adapter; one set later through setGuardianVerification does not get it from here.
        guardianVerification.setGuardianVerificationCompatProxy(new GPCGuardianVerificationCompatProxy() {
            @Override
            public String getGameId() {
                return compatProxy.getGameId();
            }

            @Override
            public void getSSOTokenForWeb(final GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener listener) {
                compatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
                    @Override
                    public void onComplete(GPCException error, String token) {
                        listener.onComplete(error, token);
                    }
                });
            }

            @Override
            public String getUserId() {
                return compatProxy.getUserID();
            }
        });
    }

    @Override
    public void setGuardianVerification(GuardianVerification guardianVerification) {
        LogUtils.d(TAG, "setGuardianVerification");
        this.guardianVerification = guardianVerification;
    }

    @Override
    public void requestStatus(final GPCStatusRequestListener listener) {

        // Reads the timestamp written after the last successful signing, consent update or status
        // value of 1 for this game and user.
        long last = localStorage.readLong(lastSigningTimestampKey(compatProxy));
        long now = System.currentTimeMillis();
        long diff = now - last;
        // 86,400,000 ms. Example: a timestamp written 3,600,000 ms ago gives diff 3,600,000,
        // inside the window, so the server is skipped.
        long aDay = 24 * 60 * 60 * 1000;
        if (diff <= aDay) {
            GPCNorlaRoStatus status = new GPCNorlaRoStatus();
            // popUp 0 with status value 3 is the same pair checkAgreementsPendingSigningPostponed
            // builds for its postponed answer.
            status.setPopUp(0);
            status.setNorlaRoStatusValue(3);
            listener.onResponse(GPCException.noneException(), status);
            return;
        }

        compatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(final GPCException error, String token) {
                // An empty token ends the call with code 320105 wrapping the token error, and the
                // listener gets a null status.
                if (TextUtils.isEmpty(token)) {
                    //token can't be empty
                    GPCException exception = GPCException.exception("320105", null, null, error);
                    exception.printReadableUniqueCode();
                    listener.onResponse(exception, null);
                    return;
                }

                List<String> liststr = ModulesManager.getLocalConfigManager().getDps();
                // A dps list ["a","b"] becomes "a,b".
                String dps = TextUtils.join(",", liststr);
                norlaRoServiceV2.checkAgreementsPendingSigning(token, dps, null, new GPCStatusRequestListener() {
                    @Override
                    public void onResponse(GPCException e, GPCNorlaRoStatus status) {

                        // Failures and null statuses are logged as check-result events, but the
                        // error and status are still forwarded unchanged below.
                        if (e.isOccurred() || status == null) {
                            SDKEventHelper.Companion.logNorlaroConsentmodeCheckResult(
                                    e.getReadableUniqueCode(), e.getSituation()
                            );
                        }

                        // A status value of 1 starts the one-day skip window, just as a successful
                        // signing does.
                        if (status != null &&
                                status.getNorlaRoStatusValue() == 1) {
                            LogUtils.i(TAG, "[CMP] request status update lastsining time");
                            localStorage.writeLong(lastSigningTimestampKey(compatProxy), System.currentTimeMillis());
                        }

                        // Attaches this object's guardian verification to the childhood part, so
                        // callers can start verification from the returned status.
                        if ( status != null &&
                                status.getGuardianVerification() !=null &&
                                status.getGuardianVerification().getChildhood() !=null)
                        {
                            status.getGuardianVerification().getChildhood().setGuardianVerification(guardianVerification);
                        }
                        listener.onResponse(e, status);
                    }
                });
            }
        });
    }

    @Override
    public void sign(GPCNorlaRoFile file, GPCSigningListener listener) {
        signV2 signV2 = new signV2(file, listener);
        compatProxy.getSSOTokenForWeb(signV2);
    }

    @Override
    public void sign(final GPCSigningListener listener) {
        NetworkExcutor.execute(new GPCNorlaRoImpl.SignTask(this,listener));
    }

    @Override
    public void requestGuardianVerificationState(final GPCGuardianVerificationRequestListener listener) {
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        String token = "";
        if (session != null && session.getWebSSOToken() != null) {
            token = session.getWebSSOToken();
        }

        this.norlaRoService.requestGuardianVerificationState(token,
                new GPCGuardianVerificationRequestListener() {
            @Override
            public void onResponse(GPCException error, GPCNorlaRoGuardianVerification verificationResult) {

                // As in requestStatus, the childhood part gets this object's guardian verification
                // before the result is forwarded.
                if (verificationResult != null && verificationResult.getChildhood() != null) {
                    verificationResult.getChildhood().setGuardianVerification(guardianVerification);
                }
                listener.onResponse(error, verificationResult);
            }
        });
    }

    @Override
    public void setTimeout(long timeoutMillis) {
        LogUtils.i(TAG, "[CMP] setTimeout " + timeoutMillis);
        norlaRoServiceV2.setTimeout(timeoutMillis);
    }

    @Override
    public void checkAgreementsPendingSigning(GPCCheckAgreementsPendingSigningListener listener) {
        this.checkAgreementsPendingSigning(null,listener);
    }

    @Override
    public void updateUserConsent(List<String> agrees, List<String> disagrees, GPCSigningListener listener) {
        LogUtils.i(TAG, "[CMP] updateUserConsent agrees:" + agrees);
        LogUtils.i(TAG, "[CMP] updateUserConsent disagrees:" + disagrees);
        compatProxy.getSSOTokenForWeb(new UpdateConsentTask(this, listener,agrees,disagrees));
    }

    @Override
    public void presigned(GPCNorlaRoFile file) {
        LogUtils.i(TAG, "[CMP] presigned file:" + file.toString());
        SDKEventHelper.Companion.logNorlaroConsentmodePresigned(1,agreementsToJson(file.getAgreements()),null,null);

        norlaRoStateRecord.setAgreePolicies(file.getAgreements());
        norlaRoStateRecord.setAgreeType(1);
        cachePresignedCommonState();
    }

    @Override
    public void presignedKRSpecialConditions(GPCNorlaRoFile file, int guardianVerificationState) {
        LogUtils.i(TAG, "[CMP] presignedKRSpecialConditions file:" + file.toString());
        LogUtils.i(TAG, "[CMP] presignedKRSpecialConditions value:" + guardianVerificationState);
        SDKEventHelper.Companion.logNorlaroConsentmodePresigned(2,agreementsToJson(file.getAgreements()),null,String.valueOf(guardianVerificationState));

        norlaRoStateRecord.setAgreePolicies(file.getAgreements());
        norlaRoStateRecord.setGuardianVerificationState(guardianVerificationState);
        norlaRoStateRecord.setAgreeType(2);
        cachePresignedCommonState();
    }

    @Override
    public void presignedEUSpecialConditions(GPCNorlaRoFile file, List<String> agrees, List<String> disagrees){
        LogUtils.i(TAG, "[CMP] presignedEUSpecialConditions file:" + file.toString());
        LogUtils.i(TAG, "[CMP] presignedEUSpecialConditions agrees:" + agrees);
        LogUtils.i(TAG, "[CMP] presignedEUSpecialConditions disagrees:" + disagrees);
        SDKEventHelper.Companion.logNorlaroConsentmodePresigned(3,agreementsToJson(file.getAgreements()),consentsToJson(agrees,disagrees),null);

        norlaRoStateRecord.setAgreePolicies(file.getAgreements());
        List<String> cachedAgrees = norlaRoStateRecord.getAgreeItems();
        List<String> cachedDisagrees =norlaRoStateRecord.getDisagreeItems();

        // Holds every item named in this call, agreed or not, so its old entry can be cleared from
        // both cached lists first.
        List<String> allItems = new ArrayList<>();
        if (agrees != null && agrees.size() > 0) {
            allItems.addAll(agrees);
        }
        if (disagrees !=null && disagrees.size() > 0) {
            allItems.addAll(disagrees);
        }

        // Example: cached agrees [x,y], disagrees [z]; new agrees [z], new disagrees [y]. Removing
        // y and z from both gives agrees [x], disagrees []; the additions below give agrees [x,z],
        // disagrees [y], so an item moves between lists instead of appearing in both.
        for (String item:allItems) {
            // drop the cached state of every item given now
            cachedAgrees.remove(item);
            cachedDisagrees.remove(item);
        }

        if (agrees != null && agrees.size() > 0) {
            cachedAgrees.addAll(agrees);
        }

        if (disagrees !=null && disagrees.size() > 0) {
            cachedDisagrees.addAll(disagrees);
        }

        LogUtils.i(TAG, "[CMP] presignedEUSpecialConditions cache agree:" + cachedAgrees);
        LogUtils.i(TAG, "[CMP] presignedEUSpecialConditions cache disagree:" + cachedDisagrees);

        // keep only the items listed in the local dps config
        List<String> liststr = ModulesManager.getLocalConfigManager().getDps();
        // A null or empty dps list skips filtering. Iterating over copies lets items be removed
        // from the cached lists without a ConcurrentModificationException. Continuing the example
        // with dps [x,y], agrees [x,z] becomes [x] and disagrees [y] stays.
        if (liststr != null && liststr.size()>0) {
            List<String> agreecopy = new ArrayList<>(cachedAgrees);
            if (agreecopy.size() > 0) {
                for (String item:agreecopy)
                {
                    if (!liststr.contains(item)) {
                        cachedAgrees.remove(item);
                    }
                }
            }

            List<String> disagreecopy = new ArrayList<>(cachedDisagrees);
            if (disagreecopy.size() > 0) {
                for (String item:disagreecopy)
                {
                    if (!liststr.contains(item)) {
                        cachedDisagrees.remove(item);
                    }
                }
            }
        }

        // The filtered lists are written back to the record, where signEU later reads them as
        // consent JSON.
        norlaRoStateRecord.setAgreeItems(cachedAgrees);
        norlaRoStateRecord.setDisagreeItems(cachedDisagrees);
        norlaRoStateRecord.setAgreeType(3);
        cachePresignedCommonState();
    }

    /**
     * With a valid session the presigned flag goes under that user id and the user is marked
     * unsynced. Otherwise it goes under the empty-string key and the device is marked unsynced;
     * SignTokenCallback later moves that empty-key flag to the signed-in user.
     */
    public final void cachePresignedCommonState() {
        GPCSession curSession = GPCSessionManager.sharedInstance().currentSession();
        if(curSession.isValid()) {
            //logined
            norlaRoStateRecord.setPresigned(curSession.getUserId(),true);
            norlaRoStateRecord.setUserSynced(curSession.getUserId(),false);
            LogUtils.i(TAG, "[CMP] presignedCacheCommonState session invalid. the user id:" + curSession.getUserId());
        } else {
            LogUtils.i(TAG, "[CMP] presignedCacheCommonState session valid. the user id:" + curSession.getUserId());
            norlaRoStateRecord.setPresigned("",true);
            //unlogined
            norlaRoStateRecord.setDeviceSynced(false);
        }
    }

    @Override
    public void checkAgreementsPendingSigning(Map<String,String> ext, GPCCheckAgreementsPendingSigningListener listener) {
        if (norlaRoStateRecord.hasDeviceSyncState() &&
                !norlaRoStateRecord.isDeviceSynced()) {
            LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning:The user has already performed operations without logging in");
            checkAgreementsPendingSigningPostponed(listener);
            return;
        }

        GPCSession curSession = GPCSessionManager.sharedInstance().currentSession();
        if (curSession !=null && !TextUtils.isEmpty(curSession.getUserId()) &&
                norlaRoStateRecord.hasUserSyncState(curSession.getUserId()) &&
                !norlaRoStateRecord.isUserSynced(curSession.getUserId())) {
            LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning:The user has logged in and has performed operations");
            checkAgreementsPendingSigningPostponed(listener);
            return;
        }

        signing().checkAgreementsPendingSigning(ext, new GPCStatusRequestListener() {
            @Override
            public void onResponse(GPCException err, GPCNorlaRoStatus inSetting) {
                if (err.isOccurred() || inSetting == null) {
                    LogUtils.e(TAG, "[CMP] checkAgreementsPendingSigning:" + err.getReadableUniqueCode());
                    SDKEventHelper.Companion.logNorlaroConsentmodeCheckResult(
                            err.getReadableUniqueCode(), err.getSuggestion()
                    );
                    // On failure, any recorded sync state, synced or not, turns the result into
                    // the postponed local answer; only with no recorded state does the listener
                    // get onFailure.
                    if (norlaRoStateRecord.hasDeviceSyncState() || (curSession != null && norlaRoStateRecord.hasUserSyncState(curSession.getUserId()))) {
                        LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning:The user hasSyncDevice || hasSyncUser");
                        checkAgreementsPendingSigningPostponed(listener);
                    } else {
                        listener.onFailure(err);
                    }
                    return;
                }

                LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning status:" + inSetting);
                // Server-side consents replace the recorded agree and disagree items before the
                // returned lists are chosen.
                if (inSetting.getConsents() !=null) {
                    norlaRoStateRecord.setAgreeItems(inSetting.getConsents().getAgrees());
                    norlaRoStateRecord.setDisagreeItems(inSetting.getConsents().getDisagrees());
                }

                List<String> agrees = null;
                List<String> disagrees = new ArrayList<>();
                // When the record holds both lists they are returned as is. Otherwise region "EU"
                // gives null agrees and null disagrees, and any other region gives the dps list as
                // agrees with an empty disagree list.
                if (norlaRoStateRecord.hasAgreeItems() && norlaRoStateRecord.hasDisagreeItems()) {
                    LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning hasCMPAgreeItems && hasCMPDisagreeItems");
                    agrees = norlaRoStateRecord.getAgreeItems();
                    disagrees = norlaRoStateRecord.getDisagreeItems();
                } else {
                    if ("EU".equals(inSetting.getUserRegion())) {
                        disagrees = null;
                    } else {
                        agrees = ModulesManager.getLocalConfigManager().getDps();
                    }
                }

                // A status value of 1 caches agreement data for the current session's user id.
                if (inSetting.getNorlaRoStatusValue() == 1) {
                    if (curSession != null) {
                        agreementCache.cacheDataForUser(curSession.getUserId());
                    }
                }

                LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning agrees:" + agrees);
                LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning disagrees:" + disagrees);

                listener.onSuccess(inSetting, agrees, disagrees);
            }
        });
    }

    /**
     * Builds the postponed status, popUp 0 and value 3 with the recorded region. Agrees come from
     * the record, or from the local dps list when it has none; disagrees stay null when the record
     * has none.
     */
    public final void checkAgreementsPendingSigningPostponed(GPCCheckAgreementsPendingSigningListener listener) {
        GPCNorlaRoStatus inSetting = new GPCNorlaRoStatus();

        // postponed
        inSetting.setPopUp(0);
        inSetting.setUserRegion(norlaRoStateRecord.getUserRegion());
        inSetting.setNorlaRoStatusValue(3);

        List<String> agrees = null;
        List<String> disagrees = null;
        if (norlaRoStateRecord.hasAgreeItems()) {
            agrees = norlaRoStateRecord.getAgreeItems();
        } else {
            agrees = ModulesManager.getLocalConfigManager().getDps();
        }

        if (norlaRoStateRecord.hasDisagreeItems()) {
            disagrees = norlaRoStateRecord.getDisagreeItems();
        }
        LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning postphoned status popup:" + inSetting.getPopUp());
        LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning postphoned status value:" + inSetting.getNorlaRoStatusValue());
        LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning postphoned agrees:" + agrees);
        LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning postphoned disagrees:" + disagrees);

        listener.onSuccess(inSetting, agrees, disagrees);
    }
    @Override
    public void checkCOPPAStatus(String ssotoken,final GPCCheckCOPPAStatusListener listener) {
        norlaRoServiceV2.checkCOPPAStatus(ssotoken, new GPCCheckCOPPAStatusListener() {
            @Override
            public void onFailure(GPCException error) {
                try {
                    LogUtils.d(TAG, "checkCOPPAStatus onFailure: " + error.getReadableUniqueCode());
                    listener.onFailure(error);
                } catch (Exception e) {
                    LogUtils.e(TAG, "failed in game", e);
                }
            }

            @Override
            public void onSuccess(GPCCOPPAStatus COPPAStatus) {
                try {
                    LogUtils.d(TAG, "checkCOPPAStatus onSuccess, PopUp:" + COPPAStatus.getPopUp() + ", url:" + COPPAStatus.getPopUpUrl());
                    listener.onSuccess(COPPAStatus);
                } catch (Exception e) {
                    LogUtils.e(TAG, "failed in game", e);
                }
            }
        });

    }

    @Override
    public void checkCOPPAStatus(GPCCheckCOPPAStatusListener listener) {
        // A token error becomes code 321105 with extra value "20", wrapping the original error;
        // otherwise the token-based overload runs with the fetched token.
        compatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(GPCException error, String webSSOToken) {
                if (error.isOccurred()) {
                    LogUtils.e(TAG, error);
                    error = GPCException.exception("321105", null, "20", error);
                    listener.onFailure(error);
                    return;
                } else {
                    checkCOPPAStatus(webSSOToken, listener);
                }
            }
        });
    }

    @Override
    public void signKRSpecialConditions(GPCNorlaRoFile file, int guardianVerificationState, GPCSigningListener listener) {
        SignKRTask signKRTask = new SignKRTask(file, guardianVerificationState, listener);
        compatProxy.getSSOTokenForWeb(signKRTask);
    }

    @Override
    public void restoreAllAgreements(final GPCRestoreAllAgreementsListener listener) {
        LogUtils.i(TAG, "[CMP] restoreAllAgreements.");
        norlaRoServiceV2.restoreAllAgreements(new GPCRestoreAllAgreementsListener() {
            @Override
            public void onFailure(GPCException error) {
                LogUtils.e(TAG, "[CMP] restoreAllAgreements onFailure " + error.getReadableUniqueCode());
                listener.onFailure(error);
            }

            @Override
            public void onSuccess(List<GPCAgreement> agreements) {
                LogUtils.i(TAG, "[CMP] restoreAssignedAgreements onsuccess :" + agreements);
                listener.onSuccess(agreements);
            }
        });
    }

    @Override
    public void restoreAssignedAgreements(GPCRestoreAssignedAgreementsListener listener) {
        LogUtils.i(TAG, "[CMP] restoreAssignedAgreements.");
        norlaRoServiceV2.restoreAssignedAgreements(new GPCRestoreAssignedAgreementsListener() {
            @Override
            public void onFailure(GPCException error) {
                LogUtils.e(TAG, "[CMP] restoreAssignedAgreements onFailure " + error.getReadableUniqueCode());
                listener.onFailure(error);
            }

            @Override
            public void onSuccess(GPCNorlaRoInSetting setting, List<String> agrees, List<String> disagrees) {
                LogUtils.i(TAG, "[CMP] restoreAssignedAgreements onsuccess inSetting :" + setting);
                LogUtils.i(TAG, "[CMP] restoreAssignedAgreements onsuccess agree :" + agrees);
                LogUtils.i(TAG, "[CMP] restoreAssignedAgreements onsuccess disagree :" + disagrees);
                if (setting != null &&
                        setting.getNorlaRoFile() != null &&
                        setting.getNorlaRoFile().getAgreements() != null) {
                    String userId = GPCSessionManager.sharedInstance().currentSession().getUserId();
                    norlaRoStateRecord.setAgreePoliciesForUser(
                            userId,
                            setting.getNorlaRoFile().getAgreements()
                    );
                }
                listener.onSuccess(setting, norlaRoStateRecord.getAgreeItems(), norlaRoStateRecord.getDisagreeItems());
            }
        });
    }

    /**
     * Maps each agreed item to 1 and each disagreed item to 0 in one JSON object. Example: agrees
     * [a], disagrees [b] gives {"a":1,"b":0}; an item in both lists ends as 0 because the later
     * put overwrites it. On an exception the object built so far is returned.
     */
    public final String consentsToJson(List<String> agrees, List<String> disagrees) {
        JSONObject consentsjsonobj = new JSONObject();
        try {
            for (String item:agrees) {
                consentsjsonobj.put(item, 1);
            }
            for (String item:disagrees) {
                consentsjsonobj.put(item, 0);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return consentsjsonobj.toString();
    }

    /**
     * Builds the JSON array by hand, putting a comma after every element but the last, so two
     * agreements give [{...},{...}]. A null or empty list yields an empty string rather than "[]".
     */
    public final String agreementsToJson(List<GPCAgreement> agreements) {
        if (agreements == null || agreements.size() == 0) {
            return "";
        }

        StringBuilder jsonArrayBuilder = new StringBuilder();
        jsonArrayBuilder.append("[");

        int i = 0;
        int size = agreements.size();
        for (GPCAgreement agreement : agreements) {
            jsonArrayBuilder.append(agreementToJson(agreement));
            if (i < size - 1) {
                jsonArrayBuilder.append(",");
            }
            i++;
        }

        jsonArrayBuilder.append("]");
        return jsonArrayBuilder.toString();
    }


    /**
     * Writes id and innerVersion unquoted and version quoted. Example: id 5, version 1.0,
     * innerVersion 2 gives {"id":5,"version":"1.0","innerVersion":2}.
     */
    public final String agreementToJson(GPCAgreement agreement) {
        StringBuilder jsonObjectBuilder = new StringBuilder();
        jsonObjectBuilder.append("{\"id\":").append(agreement.getId())
                .append(",\"version\":\"").append(agreement.getVersion())
                .append("\",\"innerVersion\":").append(agreement.getInnerVersion())
                .append("}");
        return jsonObjectBuilder.toString();
    }



    /**
     * Wraps a signing listener: on success it logs logText and writes the timestamp that
     * requestStatus reads, then forwards the result in every case.
     */
    private GPCSigningListener timestampOnSigned(final String logText, final GPCSigningListener listener) {
        return new GPCSigningListener() {
            @Override
            public void onSigned(GPCException err) {
                if (err.isNone()) {
                    LogUtils.i(TAG, logText);
                    localStorage.writeLong(lastSigningTimestampKey(compatProxy), System.currentTimeMillis());
                }
                listener.onSigned(err);
            }
        };
    }

    /**
     * Reuses signV2's file and listener fields and its token check, replacing only the signing
     * call with signKO.
     */
    class SignKRTask extends signV2 {
        int guardianVerificationState;

        SignKRTask(GPCNorlaRoFile file, int guardianVerificationState, GPCSigningListener listener) {
            super(file, listener);
            this.guardianVerificationState = guardianVerificationState;
        }

        @Override
        public void onComplete(final GPCException error, String webSSOToken) {
            // An empty token ends the call with code 320205 wrapping the token error, and no
            // signing request is made.
            if (TextUtils.isEmpty(webSSOToken)) {
                //token can't be empty
                GPCException exception = GPCException.exception("320205", null, null, error);
                exception.printReadableUniqueCode();
                listener.onSigned(exception);
                return;
            }

            // The skip window is refreshed on token success only after the signing result is a
            // success.
            norlaRoServiceV2.signKO(webSSOToken, agreementsToJson(file.getAgreements()), guardianVerificationState,
                    error.isNone() ? timestampOnSigned("[CMP] signKRSpecialConditions update lastsining time", listener) : listener);
        }
    }
    /**
     * Token callback for sign(file, listener) that calls signNormal with the file's agreements. A
     * token error that still comes with a non-empty token signs through the bare listener, so no
     * timestamp is written.
     */
    class signV2 implements GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener {
        GPCSigningListener listener;
        GPCNorlaRoFile file;

        signV2(GPCNorlaRoFile file, final GPCSigningListener listener) {
            this.file = file;
            this.listener = listener;
        }

        @Override
        public void onComplete(final GPCException error, String webSSOToken) {
            if (TextUtils.isEmpty(webSSOToken)) {
                //token can't be empty
                GPCException exception = GPCException.exception("320205", null, null, error);
                exception.printReadableUniqueCode();
                listener.onSigned(exception);
                return;
            }

            // As in SignKRTask, the timestamp is written only after signNormal succeeds, so a
            // failed signing does not suppress requestStatus.
            norlaRoServiceV2.signNormal(webSSOToken, agreementsToJson(file.getAgreements()),
                    error.isNone() ? timestampOnSigned("[CMP] sign update lastsining time", listener) : listener);
        }

    }

    /**
     * Decides from the state record whether recorded presigned choices still need sending. Success
     * with no server call is reported when nothing was recorded or when the user is already
     * synced.
     */
    class SignTask implements Runnable {
        private GPCSigningListener listener;
        private GPCNorlaRoImpl outer;

        SignTask(GPCNorlaRoImpl outer,GPCSigningListener listener) {
            this.outer = outer;
            this.listener = listener;
        }

        @Override
        public void run() {
            GPCSession curSession = GPCSessionManager.sharedInstance().currentSession();
            // A null or invalid session fails with code 321001, because the recorded choices are
            // sent for a signed-in user.
            if ( curSession == null || !curSession.isValid())
            {
                GPCException err = GPCException.exception("321001");
                listener.onSigned(err);
                return;
            }
            LogUtils.i(TAG, "[CMP] sign v2:" + curSession.getUserId());

            // No device or user sync state recorded means nothing was presigned, so success is
            // reported at once.
            if (!this.outer.norlaRoStateRecord.hasDeviceSyncState() &&
                    !this.outer.norlaRoStateRecord.hasUserSyncState(curSession.getUserId())) {
                LogUtils.i(TAG, "[CMP] sign v2:onSigned for the condition 1.");
                listener.onSigned(GPCException.noneException());
                return;
            }

            // Device-level state recorded before sign-in is handed to this user: the device is
            // marked synced and the user unsynced, so the user check below falls through to
            // signing.
            if (!this.outer.norlaRoStateRecord.isDeviceSynced()) {
                LogUtils.i(TAG, "[CMP] sign v2:isSyncDevice.");
                this.outer.norlaRoStateRecord.setDeviceSynced(true);
                this.outer.norlaRoStateRecord.setUserSynced(curSession.getUserId(), false);
            }

            if (this.outer.norlaRoStateRecord.isUserSynced(curSession.getUserId())) {
                LogUtils.i(TAG, "[CMP] sign v2:isSyncUser.");
                LogUtils.i(TAG, "[CMP] sign v2:onSigned for the condition 3.");
                listener.onSigned(GPCException.noneException());
                return;
            }

            // logined
            this.outer.compatProxy.getSSOTokenForWeb(new SignTokenCallback(this, curSession));
        }

        /**
         * Runs once the token arrives; it resolves the presigned flag for the session user and
         * picks the signing endpoint from the recorded agree type.
         */
        class SignTokenCallback implements GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener {
            private SignTask signTask;
            private GPCSession session;

            SignTokenCallback(SignTask signTask,GPCSession session) {
                this.signTask = signTask;
                this.session = session;
            }

            @Override
            public void onComplete(final GPCException error, String webSSOToken) {
                // An empty token fails with code 320205 wrapping the token error, reported to
                // SignTask's listener.
                if (TextUtils.isEmpty(webSSOToken)) {
                    //token can't be empty
                    LogUtils.i(TAG, "[CMP] sign v2:onSigned for the condition 2.");
                    GPCException exception = GPCException.exception("320205", null, null, error);
                    exception.printReadableUniqueCode();
                    signTask.listener.onSigned(exception);
                    return;
                }

                GPCSigningListener resultCallback = new SignResultCallback(this);

                int agreeType = signTask.outer.norlaRoStateRecord.getAgreeType();
                LogUtils.i(TAG, "[CMP] sign v2:getAgreeType " + agreeType);

                List<GPCAgreement> agreements = signTask.outer.norlaRoStateRecord.getAgreePolicies();
                LogUtils.i(TAG, "[CMP] sign v2:getAgreePoliciesState " + agreements);

                // A flag under the empty-string key, set while signed out, is moved to the session
                // user, so choices made before login are signed for this user.
                if (signTask.outer.norlaRoStateRecord.isPresigned("")) {
                    LogUtils.i(TAG, "[CMP] norlaRoStateRecord.IsPresigned");
                    signTask.outer.norlaRoStateRecord.setPresigned("", false);
                    signTask.outer.norlaRoStateRecord.setPresigned(session.getUserId(), true);
                }

                // No presigned flag for this user means no pending choices, so success is reported
                // without a server call.
                if (!signTask.outer.norlaRoStateRecord.isPresigned(session.getUserId())) {
                    LogUtils.i(TAG, "[CMP] !norlaRoStateRecord.IsPresigned():" + session.getUserId());
                    listener.onSigned(GPCException.noneException());
                    return;
                }
                // Agreement data is cached for the user before the request is sent, whatever its
                // outcome.
                signTask.outer.agreementCache.cacheDataForUser(session.getUserId());

                String agreementsJson = signTask.outer.agreementsToJson(agreements);
                // Type 2 goes to signKO with the recorded guardian verification state, type 3 to
                // signEU with the recorded items as consent JSON, and any other type, including 1
                // from presigned, to signNormal; each path first logs a signed event.
                if (agreeType == 2) {
                    int guardianVerificationState = signTask.outer.norlaRoStateRecord.getGuardianVerificationState();
                    SDKEventHelper.Companion.logNorlaroConsentmodeSigned(agreeType,agreementsJson,null,String.valueOf(guardianVerificationState));
                    this.signTask.outer.norlaRoServiceV2.signKO(webSSOToken, agreementsJson, guardianVerificationState, resultCallback);
                } else if (agreeType == 3) {
                    List<String> consentsAgrees = this.signTask.outer.norlaRoStateRecord.getAgreeItems();
                    List<String> consentsDisagrees = this.signTask.outer.norlaRoStateRecord.getDisagreeItems();
                    String consentsJson = signTask.outer.consentsToJson(consentsAgrees,consentsDisagrees);
                    SDKEventHelper.Companion.logNorlaroConsentmodeSigned(agreeType,agreementsJson,consentsJson,null);
                    this.signTask.outer.norlaRoServiceV2.signEU(webSSOToken, agreementsJson, consentsJson, resultCallback);
                } else {
                    SDKEventHelper.Companion.logNorlaroConsentmodeSigned(agreeType,agreementsJson,null,null);
                    this.signTask.outer.norlaRoServiceV2.signNormal(webSSOToken,agreementsJson, resultCallback);
                }
            }

            /**
             * On success it writes the timestamp, marks the user synced so later SignTask runs and
             * pending checks stop deferring, and clears the recorded policies; the caller's
             * listener gets the result either way.
             */
            class SignResultCallback implements GPCSigningListener {
                private SignTokenCallback tokenCallback;
                SignResultCallback(SignTokenCallback tokenCallback) {
                    this.tokenCallback = tokenCallback;
                }

                @Override
                public void onSigned(GPCException err)
                {
                    if (err.isNone()) {
                        LogUtils.i(TAG, "[CMP] sign v2 update lastsining time");
                        localStorage.writeLong(lastSigningTimestampKey(compatProxy), System.currentTimeMillis());
                        LogUtils.i(TAG, "[CMP] sign v2:setSyncUserState " + tokenCallback.session.getUserId());
                        tokenCallback.signTask.outer.norlaRoStateRecord.setUserSynced(tokenCallback.session.getUserId(), true);
                        this.tokenCallback.signTask.outer.norlaRoStateRecord.setAgreePolicies(null);
                    }
                    LogUtils.i(TAG, "[CMP] sign v2:onSigned for the condition 4.");
                    this.tokenCallback.signTask.listener.onSigned(err);
                }
            }
        }

    }

    /**
     * Token callback for updateUserConsent; it sends the current user's recorded policies as
     * agreement JSON, with the given lists as consent JSON, through updateCMP.
     */
    class UpdateConsentTask implements GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener {
        GPCSigningListener listener;
        List<String> agrees;
        List<String> disagrees;
        GPCNorlaRoImpl outer;

        UpdateConsentTask(GPCNorlaRoImpl outer,GPCSigningListener listener, List<String> agrees, List<String> disagrees) {
            this.outer = outer;
            this.listener = listener;
            this.agrees = agrees;
            this.disagrees = disagrees;
        }

        @Override
        public void onComplete(final GPCException error, String webSSOToken) {
            // An empty token fails with code 320205 and no updateCMP call is made.
            if (TextUtils.isEmpty(webSSOToken)) {
                //token can't be empty
                GPCException exception = GPCException.exception("320205", null, null, error);
                exception.printReadableUniqueCode();
                LogUtils.e(TAG, "[CMP] updateUserConsent webSSOToken error.");
                listener.onSigned(exception);
                return;
            }
            // The user id is read when the token arrives, not when updateUserConsent was called.
            String userId = GPCSessionManager.sharedInstance().currentSession().getUserId();
            this.outer.norlaRoServiceV2.updateCMP(webSSOToken,
                    this.outer.agreementsToJson(this.outer.norlaRoStateRecord.getAgreePoliciesForUser(userId)),
                    this.outer.consentsToJson(agrees,disagrees),
                    new UpdateConsentResultCallback(this));
        }

        /**
         * On success it writes the timestamp, replaces the recorded items with the sent lists,
         * marks the user synced and clears the user's presigned flag, so a later SignTask reports
         * success without signing again.
         */
        class UpdateConsentResultCallback implements GPCSigningListener {
            private UpdateConsentTask task;
            UpdateConsentResultCallback(UpdateConsentTask task) {
                this.task = task;
            }

            @Override
            public void onSigned(GPCException err)
            {
                if (err.isNone()) {
                    LogUtils.i(TAG, "[CMP] updateUserConsent success.");
                    String userId = GPCSessionManager.sharedInstance().currentSession().getUserId();
                    task.outer.localStorage.writeLong(lastSigningTimestampKey(task.outer.compatProxy), System.currentTimeMillis());
                    task.outer.norlaRoStateRecord.setAgreeItems(task.agrees);
                    task.outer.norlaRoStateRecord.setDisagreeItems(task.disagrees);
                    task.outer.norlaRoStateRecord.setUserSynced(userId, true);
                    task.outer.norlaRoStateRecord.setPresigned(userId, false);
                }
                this.task.listener.onSigned(err);
            }
        }

    }
}
