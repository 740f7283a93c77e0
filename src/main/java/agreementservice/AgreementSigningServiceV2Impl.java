/*
 * Wraps the legacy GET client for the pending-signing check, the COPPA check and signing, and
 * turns each JSON reply into SDK beans or a GPCException whose code is a four-digit group plus a
 * two-digit suffix. A successful pending check stores the raw body through the cacher before the
 * listener runs. The two restore calls read that body back for the current session's user, else
 * the settings fallback copy, and never touch the network, so they fail until some body has been
 * cached. parseStatus is shared by the pending check and restoreAssignedAgreements, so both build
 * the same status from the same JSON.
 */
package agreementservice;

import agreement.signing.NorlaRoDataCacher;

import android.text.TextUtils;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.norlaro.bean.GPCAgreement;
import com.garbelix.sdk.norlaro.bean.GPCCOPPAStatus;
import com.garbelix.sdk.norlaro.bean.GPCCacheConsents;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoFile;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoGuardianVerification;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoInSetting;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoOption;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoStatus;
import com.garbelix.sdk.norlaro.listener.GPCCheckCOPPAStatusListener;
import com.garbelix.sdk.norlaro.listener.GPCRestoreAllAgreementsListener;
import com.garbelix.sdk.norlaro.listener.GPCRestoreAssignedAgreementsListener;
import com.garbelix.sdk.norlaro.listener.GPCSigningListener;
import com.garbelix.sdk.norlaro.listener.GPCStatusRequestListener;
import com.garbelix.sdk.norlaro.service.NorlaRoServiceV2;
import com.garbelix.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The consent (CMP) service. The pending-signing answer is cached through {@link NorlaRoDataCacher}
 * (shared copy, moved to the user on signing, plus a settings fallback), and the restore calls
 * answer from that cache without a request.
 */
public class AgreementSigningServiceV2Impl implements NorlaRoServiceV2 {
    public static final String TAG = "AgreementSigningServiceV2";

    /**
     * Written here only by checkAgreementsPendingSigning and read only through readCachedData.
     */
    private final NorlaRoDataCacher cacher;
    /**
     * Narrowed to int on each request, so a change only affects requests started after it.
     */
    private long timeoutMillis = 10000;

    public AgreementSigningServiceV2Impl(NorlaRoDataCacher cacher) {
        this.cacher = cacher;
    }

    /**
     * On failure data is null; on success data is never null. The body is passed for success and
     * business errors, and is null for transport or parse failures.
     */
    private interface ResponseCallback {
        void onResult(GPCException exception, JSONObject data, String body);
    }

    /**
     * One GET; the body's error.code other than 0 is a business error (group + "04"), transport
     * failures map like the V1 service: 3000/4000 to "02", 5000/5001/6000 to "03", else "01".
     */
    private void request(String path, Map<String, String> params, final String codeGroup, final ResponseCallback callback) {
        // The client is fetched on every call, and the params are copied into a fresh map for it.
        ILegacyServiceClient client = ModulesManager.serviceFactory().getService();
        client.getRequest(path, new HashMap<>(params), (int) timeoutMillis, new GPCDefaultRequestHeaders(), new ILegacyServiceClient.HeadersRequestListener() {
            @Override
            public void onHeadersRequestFinished(GPCException exception, HTTPResponseLowerCaseHeaders headers, String body) {
                // Transport failure: the SDK code picks the suffix and the original exception is
                // kept as the cause. For example, 5001 in group "3201" gives "320103", and 1000
                // gives "320101".
                if (exception.isOccurred()) {
                    int code = exception.getCodeInteger();
                    String suffix = (code == 3000 || code == 4000) ? "02" : (code == 5000 || code == 5001 || code == 6000) ? "03" : "01";
                    callback.onResult(GPCException.exception(codeGroup + suffix, null, "20", exception), null, null);
                    return;
                }
                try {
                    // A body with no "error" object or no "code" throws here and ends in the catch
                    // below. {"error":{"code":12}} in group "3201" becomes "320104" carrying 12.
                    JSONObject json = new JSONObject(body);
                    int errorCode = json.getJSONObject("error").getInt("code");
                    if (errorCode != 0) {
                        callback.onResult(GPCExceptionUtils.instantiatedException(codeGroup + "04", "10", errorCode), null, body);
                        return;
                    }
                    // A missing "data" becomes an empty object, so callers' optX reads fall back
                    // to their defaults.
                    JSONObject data = json.optJSONObject("data");
                    callback.onResult(GPCException.noneException(), data == null ? new JSONObject() : data, body);
                } catch (Exception e) {
                    LogUtils.e(TAG, "bad response " + path, e);
                    callback.onResult(GPCExceptionUtils.instantiatedException(codeGroup + "03", "20", 5001), null, null);
                }
            }
        });
    }

    /**
     * Takes alternating key/value arguments and drops pairs whose value is null, so optional
     * arguments are simply not sent. A trailing key without a value is ignored. For example,
     * params("a","1","b",null,"c") gives {a=1}.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    @Override
    public void setTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void checkAgreementsPendingSigning(String ssoToken, String dps, String ext, final GPCStatusRequestListener listener) {
        // Null dps or ext are left out of the query by params.
        request("/ums/policy/v2/pending", params("sso_token", ssoToken, "dps", dps, "ext", ext), "3201", new ResponseCallback() {
            @Override
            public void onResult(GPCException exception, JSONObject data, String body) {
                if (exception.isOccurred()) {
                    listener.onResponse(exception, null);
                    return;
                }
                // The cache is written before the listener runs, so a restore called from inside
                // the listener already sees this answer. The whole body is stored, and
                // readCachedData later unwraps its "data".
                cacher.cacheHttpResponse(body);
                listener.onResponse(exception, parseStatus(data));
            }
        });
    }

    @Override
    public void checkCOPPAStatus(final String ssoToken, final GPCCheckCOPPAStatusListener listener) {
        request("/ums/policy/v2/coppa", params("sso_token", ssoToken), "3211", new ResponseCallback() {
            @Override
            public void onResult(GPCException exception, JSONObject data, String body) {
                if (exception.isOccurred()) {
                    listener.onFailure(exception);
                    return;
                }
                GPCCOPPAStatus status = new GPCCOPPAStatus();
                // Missing fields read as 0 and "".
                status.setPopUp(data.optInt("popUp"));
                status.setPopUpUrl(data.optString("popUpUrl"));
                status.setSSOToken(ssoToken);
                listener.onSuccess(status);
            }
        });
    }

    @Override
    public void signNormal(String ssoToken, String policies, GPCSigningListener listener) {
        // The type value separates the variants: "1" normal, "2" KO, "3" EU. updateCMP also sends
        // "3" and adds "update"="1".
        sign(params("sso_token", ssoToken, "type", "1", "policies", policies), listener);
    }

    @Override
    public void signKO(String ssoToken, String policies, int guardianVerificationState, GPCSigningListener listener) {
        // The guardian state is sent as its decimal string, for example 2 as "2".
        sign(params("sso_token", ssoToken, "type", "2", "policies", policies,
                "guardian_verification", String.valueOf(guardianVerificationState)), listener);
    }

    @Override
    public void signEU(String ssoToken, String policies, String consents, GPCSigningListener listener) {
        sign(params("sso_token", ssoToken, "type", "3", "policies", policies, "consents", consents), listener);
    }

    @Override
    public void updateCMP(String ssoToken, String policies, String consents, GPCSigningListener listener) {
        sign(params("sso_token", ssoToken, "type", "3", "policies", policies, "consents", consents, "update", "1"), listener);
    }

    private void sign(Map<String, String> params, final GPCSigningListener listener) {
        // Every signing variant shares group "3202". The listener gets only the exception, the
        // reply data is dropped, and nothing is cached here.
        request("/ums/policy/v2/agree", params, "3202", new ResponseCallback() {
            @Override
            public void onResult(GPCException exception, JSONObject data, String body) {
                listener.onSigned(exception);
            }
        });
    }

    /**
     * The cached answer of the last check for the current user, else the settings fallback copy.
     */
    private JSONObject readCachedData() {
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        // With no session, the user copy is skipped and the fallback is used.
        String cached = session == null ? "" : cacher.readUserResponseFromCache(session.getUserId());
        if (TextUtils.isEmpty(cached)) {
            cached = cacher.readSettingsFallbackData();
        }
        try {
            // Returns null when both copies are empty, when the text does not parse (the error is
            // logged), or when it has no "data" object. Callers turn null into a failure.
            return TextUtils.isEmpty(cached) ? null : new JSONObject(cached).optJSONObject("data");
        } catch (Exception e) {
            LogUtils.e(TAG, "cached data", e);
            return null;
        }
    }

    @Override
    public void restoreAllAgreements(GPCRestoreAllAgreementsListener listener) {
        JSONObject data = readCachedData();
        if (data == null) {
            // Both restore calls fail with a code ending in "01": "321201" here and "321301" in
            // restoreAssignedAgreements.
            listener.onFailure(GPCException.exception("321201", "20"));
            return;
        }
        listener.onSuccess(parseAgreements(data));
    }

    @Override
    public void restoreAssignedAgreements(GPCRestoreAssignedAgreementsListener listener) {
        JSONObject data = readCachedData();
        if (data == null) {
            listener.onFailure(GPCException.exception("321301", "20"));
            return;
        }
        // Builds the status with the same parser as the live check. "entryLabel" is read straight
        // from the data and becomes "" when absent.
        GPCNorlaRoStatus status = parseStatus(data);
        GPCNorlaRoInSetting setting = new GPCNorlaRoInSetting();
        setting.setType(status.getType());
        setting.setAgreementOptions(status.getAgreementOptions());
        setting.setNorlaRoFile(status.getNorlaRoFile());
        setting.setUserRegion(status.getUserRegion());
        setting.setLocalizedForEntryBtn(data.optString("entryLabel"));
        // When the cache held no "consents", the lists come from a new, unfilled GPCCacheConsents.
        GPCCacheConsents consents = status.getConsents() == null ? new GPCCacheConsents() : status.getConsents();
        listener.onSuccess(setting, consents.getAgrees(), consents.getDisagrees());
    }

    /**
     * A missing "policies" array gives an empty list, and entries that createFromJson rejects with
     * null are skipped.
     */
    private static List<GPCAgreement> parseAgreements(JSONObject data) {
        List<GPCAgreement> agreements = new ArrayList<>();
        JSONArray policies = data.optJSONArray("policies");
        for (int i = 0; policies != null && i < policies.length(); i++) {
            GPCAgreement agreement = GPCAgreement.createFromJson(policies.optJSONObject(i));
            if (agreement != null) {
                agreements.add(agreement);
            }
        }
        return agreements;
    }

    /**
     * A null or missing array gives an empty list.
     */
    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * Defaults for missing fields: popUp 0, status 1, type General, region "".
     */
    static GPCNorlaRoStatus parseStatus(JSONObject data) {
        GPCNorlaRoStatus status = new GPCNorlaRoStatus();
        status.setPopUp(data.optInt("popUp"));
        status.setNorlaRoStatusValue(data.optInt("status", 1));
        status.setType(data.optInt("type", GPCNorlaRoStatus.GPCNorlaRoTypeGeneral));
        status.setUserRegion(data.optString("region"));

        List<GPCAgreement> agreements = parseAgreements(data);
        // Without a "file" object an empty file is used. Either way its agreements are replaced by
        // the parsed "policies".
        GPCNorlaRoFile file = GPCNorlaRoFile.createFromJson(data.optJSONObject("file"));
        if (file == null) {
            file = new GPCNorlaRoFile();
        }
        file.setAgreements(agreements);
        status.setNorlaRoFile(file);

        // Options refer to agreements by id. With duplicate ids the later agreement wins.
        Map<Integer, GPCAgreement> agreementMap = new HashMap<>();
        for (GPCAgreement agreement : agreements) {
            agreementMap.put(agreement.getId(), agreement);
        }
        List<GPCNorlaRoOption> options = new ArrayList<>();
        JSONArray optionArray = data.optJSONArray("options");
        for (int i = 0; optionArray != null && i < optionArray.length(); i++) {
            GPCNorlaRoOption option = GPCNorlaRoOption.createFromJsonObject(optionArray.optJSONObject(i), agreementMap);
            if (option != null) {
                options.add(option);
            }
        }
        status.setAgreementOptions(options);
        status.setGuardianVerification(GPCNorlaRoGuardianVerification.createFromJsonObject(data.optJSONObject("guardianVerification")));

        JSONObject consents = data.optJSONObject("consents");
        // Consents are set only when present, so getConsents can return null;
        // restoreAssignedAgreements handles that.
        if (consents != null) {
            GPCCacheConsents cacheConsents = new GPCCacheConsents();
            cacheConsents.setAgrees(strings(consents.optJSONArray("agrees")));
            cacheConsents.setDisagrees(strings(consents.optJSONArray("disagrees")));
            status.setConsents(cacheConsents);
        }
        return status;
    }
}
