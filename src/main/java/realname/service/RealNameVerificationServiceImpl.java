/*
 * Fetches a user's real-name state from the account server with a GET to
 * /ums/verify/client/get_state carrying the SSO token, user id and game id. Transport errors go
 * through mapException, a non-zero error.code in the body becomes a 290101 error, and malformed
 * JSON becomes 290104 wrapping 301; in each of these cases the listener receives a null result. A
 * zero code builds a GPCRealNameVerificationResult from the data object, where only state is
 * required and every other field is optional.
 */
package realname.service;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationState;
import com.garbelix.sdk.realname.service.RealNameVerificationService;
import com.garbelix.sdk.realname.service.VerificationStateListener;
import com.garbelix.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GPC实名认证实现类
 */
public class RealNameVerificationServiceImpl implements RealNameVerificationService {
    public static final String LOG_TAG = "RealNameVerificationServiceAGImpl";
    /**
     * Client obtained from the module service factory at construction and used for every request.
     */
    public ILegacyServiceClient serviceClient;

    public RealNameVerificationServiceImpl() {
        serviceClient = ModulesManager.serviceFactory().getService();
    }

    /**
     * 执行异常映射
     *
     * @param ex 原始异常
     * @return 待抛出的异常
     */
    public GPCException mapException(GPCException ex) {
        // Translates a transport error into an SDK error: codes 4000 and 6000 become 290103/32,
        // 5000 and 5001 become 290104/20, and anything else becomes 290102/10. If the code is not
        // numeric, serviceCode stays 0 and the fallback applies. For example, code 5001 yields
        // 290104 with the original code as its cause.
        int serviceCode = 0;

        // Built before ex is reassigned so the original code survives as the underlying exception.
        GPCException exception = GPCException.exception(ex.getCode());

        try {
            serviceCode = ex.getCodeInteger();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "", e);
        }

        if (serviceCode == 4000
                || serviceCode == 6000) {
            ex = GPCException.exception("290103", "32");
        } else if (serviceCode == 5000) {
            ex = GPCException.exception("290104", "20");
        } else if (serviceCode == 5001) {
            ex = GPCException.exception("290104", "20");
        } else {
            ex = GPCException.exception("290102", "10");
        }

        ex = ex.underlyingException(exception);

        return ex;
    }

    /**
     * 查询年龄段
     *
     * @param ssoToken 用户token
     * @param userId   用户id
     * @param gameId   当前游戏id
     * @param listener 监听函数
     */
    @Override
    public void requestState(String ssoToken, String userId, String gameId, final VerificationStateListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sso_token", ssoToken);
        params.put("user_id", userId);
        params.put("game_id", gameId);

        serviceClient.getRequest("/ums/verify/client/get_state", params, 10000, new GPCDefaultRequestHeaders(), new ILegacyServiceClient.HeadersRequestListener() {
            @Override
            public void onHeadersRequestFinished(GPCException exception, HTTPResponseLowerCaseHeaders headers, String body) {
                // With no listener the response is discarded unread.
                if (listener != null) {
                    if (exception.isOccurred()) {
                        listener.onResult(mapException(exception), null);
                    } else {
                        try {
                            JSONObject result = new JSONObject(body);
                            GPCRealNameVerificationResult verificationResult = new GPCRealNameVerificationResult();

                            JSONObject error = result.getJSONObject("error");
                            int errorCode = error.getInt("code");
                            if (errorCode == 0) {
                                JSONObject data = result.getJSONObject("data");
                                int state = data.getInt("state");
                                GPCRealNameVerificationState realNameState;

                                // Server state numbers map to enum constants here; any number
                                // outside -2 to 2 becomes Unknown rather than an error.
                                switch (state) {
                                    case -2:
                                        realNameState = GPCRealNameVerificationState.GPCRealNameVerificationExempted;
                                        break;
                                    case -1:
                                        realNameState = GPCRealNameVerificationState.GPCRealNameVerificationUnauthorized;
                                        break;
                                    case 0:
                                        realNameState = GPCRealNameVerificationState.GPCRealNameVerificationSumbitted;
                                        break;
                                    case 1:
                                        realNameState = GPCRealNameVerificationState.GPCRealNameVerificationAuthorized;
                                        break;
                                    case 2:
                                        realNameState = GPCRealNameVerificationState.GPCRealNameVerificationDenied;
                                        break;
                                    default:
                                        realNameState = GPCRealNameVerificationState.GPCRealNameVerificationUnknown;
                                        break;
                                }

                                verificationResult.setState(realNameState);
                                // is_adult 0 marks a minor and any other number an adult; when the
                                // key is absent the result's default minor flag stays.
                                if (data.has("is_adult")) {
                                    int minor = data.getInt("is_adult");
                                    if (minor == 0) {
                                        verificationResult.setMinor(true);
                                    } else {
                                        verificationResult.setMinor(false);
                                    }
                                }
                                // isNull is true both for a missing key and for JSON null, so
                                // these optional fields keep their defaults in either case.
                                if (!data.isNull("juveniles_level")) {
                                    verificationResult.setJuvenilesLevel(data.getInt("juveniles_level"));
                                }
                                if (!data.isNull("pi")) {
                                    verificationResult.setPi(data.getString("pi"));
                                }

                                if (!data.isNull("extra")) {
                                    JSONObject extra = data.getJSONObject("extra");
                                    // today_is_legal_holiday follows the same rule as is_adult: 0
                                    // means false and every other number means true.
                                    if (!extra.isNull("today_is_legal_holiday")) {
                                        int todayIsHoliday = extra.getInt("today_is_legal_holiday");
                                        if (todayIsHoliday == 0) {
                                            verificationResult.setHoliday(false);
                                        } else {
                                            verificationResult.setHoliday(true);
                                        }
                                    }
                                }

                                // duration and expires_at drive
                                // RealNameVerificationBackup.isCacheValid; a result lacking them
                                // keeps the object's defaults, and a duration of 0 keeps it from
                                // being reused from cache.
                                if (!data.isNull("cache")) {
                                    JSONObject cache = data.getJSONObject("cache");
                                    if (!cache.isNull("duration")) {
                                        verificationResult.setDuration(cache.getLong("duration"));
                                    }

                                    if (!cache.isNull("expires_at")) {
                                        verificationResult.setExpiresAt(cache.getLong("expires_at"));
                                    }
                                }


                                listener.onResult(GPCException.noneException(), verificationResult);
                            } else {
                                // The server's non-zero errorCode is passed along when building
                                // the 290101 exception.
                                GPCException businessException = GPCExceptionUtils.instantiatedException("290101", "10", errorCode);
                                listener.onResult(businessException, null);
                            }

                        } catch (JSONException e) {
                            // A missing error, data or state key, a wrong value type, or a body
                            // that is not JSON all land here.
                            LogUtils.e(LOG_TAG, "", e);
                            GPCException ex = GPCException.exception("301");
                            listener.onResult(GPCException.exception("290104", "20").underlyingException(ex), null);
                        }
                    }
                }
            }
        });
    }
}
