/*
 * Talks to the payment hub and gateway endpoints. Each method builds a parameter map, sends it
 * through one of two service clients, parses the JSON envelope with GPCGeneralResponse and reports
 * to a listener the caller supplies. Item loading uses a cached request, so a stored response can
 * stand in when the live call fails or returns a body that cannot be used. One purchase-limit
 * request serves three entry points, and loadItemsAndUserLimit runs it alongside the item request
 * through PaymentItemsLoader, which waits until both have answered before it calls back. Order
 * creation, QR payment and Samsung serial requests each post to their own gateway path and turn
 * failures into GPCException codes.
 */
package app.payment.gateway;

import app.payment.model.ItemPage;
import app.payment.model.ToggleState;
import app.payment.model.ValuePair;

import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.bean.GPCAntiAddictionResult;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentLimitStateResult;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.listener.GPCPaymentAntiAddictionResultListener;
import com.garbelix.sdk.payment.listener.GPCPaymentLimitStateListener;
import com.garbelix.sdk.payment.listener.PaymentAdvanceOrderDataListener;
import com.garbelix.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.garbelix.sdk.payment.listener.PaymentItemsListener;
import com.garbelix.sdk.payment.listener.PaymentItemsOrdersSerialListener;
import com.garbelix.sdk.payment.listener.PaymentLimitStateWithPriorityListener;
import com.garbelix.sdk.payment.listener.PaymentOrdersNoListener;
import com.garbelix.sdk.payment.listener.PaymentQRPayListener;
import com.garbelix.sdk.payment.listener.PaymentQRWaitingForPayListener;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.payment.service.PurchaseService;
import com.garbelix.sdk.payment.service.listener.ApprovalAppNotifyListener;
import com.garbelix.sdk.service.interceptors.GPCStringContentCacheInterceptor;
import com.garbelix.sdk.service.network.http.HTTPRetryStrategy;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.tsh.pay.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public call is asynchronous: it returns right after sending, and its result arrives only
 * through the listener it was given.
 */
public class PaymentServiceImpl implements PaymentService {

    /**
     * Shared with the nested PaymentItemsLoader, which logs under the same tag.
     */
    public static String TAG = "PaymentServiceAGImpl";

    /**
     * serviceClient carries order creation, anti-addiction and QR requests; cacheServiceClient
     * carries the user-limit and card-list requests, including the cached card-list call.
     */
    public ILegacyServiceClient serviceClient;
    public ILegacyServiceClient cacheServiceClient;

    /**
     * Used as both timeouts for QR creation and Samsung orders, and as the connect timeout and the
     * extra read time when waiting for a QR payment.
     */
    public static final int TIMEOUT_MS = 15 * 1000;

    /**
     * Used by loadItems for both timeouts whenever the payment method is not one of those given
     * shorter limits.
     */
    public static final int DEFAULT_TIMEOUT_MS = 15 * 1000;

    /**
     * Both clients come from the ModulesManager service factory, and each gets a
     * GPCStringContentCacheInterceptor in the constructor, before any request can be sent through
     * it.
     */
    public PaymentServiceImpl() {
        serviceClient = ModulesManager.serviceFactory().getService();
        serviceClient.addHTTPInterceptor(new GPCStringContentCacheInterceptor());

        cacheServiceClient = ModulesManager.serviceFactory().getServiceRefactor();
        cacheServiceClient.addHTTPInterceptor(new GPCStringContentCacheInterceptor());
    }

    /**
     * 同时加载商品列表和用户限制的内部类
     */
    public static class PaymentItemsLoader {
        /**
         * 用于存储异步回调中的数据,以及是否发生错误
         * @param <T> 错误类型
         * @param <M> 数据
         * @param <N> 第二份数据
         */
        public static class AsyncResult<T, M, N> {
            /**
             * Set to true when the matching callback arrives; notifyIfDone does nothing until both
             * results have this flag set.
             */
            public boolean loaded = false;
            /**
             * For the item result, true only when the data came from a cached response through
             * onCompleteCacheData; notifyIfDone uses it to pick the cache callback. The limit
             * result always sets it to false.
             */
            public boolean finished = false;
            public T error;
            public M data;
            public N secondData;

            public boolean isLoaded() {
                return loaded;
            }

            public void setLoaded(boolean loaded) {
                this.loaded = loaded;
            }

            public boolean isFinished() {
                return finished;
            }

            public void setFinished(boolean finished) {
                this.finished = finished;
            }

            public T getError() {
                return error;
            }

            public void setError(T error) {
                this.error = error;
            }

            public M getData() {
                return data;
            }

            public void setData(M data) {
                this.data = data;
            }

            public N getSecondData() {
                return secondData;
            }

            public void setSecondData(N secondData) {
                this.secondData = secondData;
            }
        }

        /**
         * Each item callback overwrites every field, so a live result that arrives after a cached
         * one replaces it in full.
         */
        public AsyncResult<GPCException, List<GPCGameItem>, List<GPCGameItem>> cardListResult = new AsyncResult<>();
        /**
         * The second type argument is Void because a limit request yields a single list;
         * secondData stays unused here.
         */
        public AsyncResult<GPCException, List<GPCPaymentLimitStateResult>, Void> limitResult = new AsyncResult<>();
        public PaymentItemsAndUserLimitListener callback;

        /**
         * A new loader is made for each loadItemsAndUserLimit call, so results from different
         * calls never share these fields.
         */
        public PaymentItemsLoader(PaymentItemsAndUserLimitListener callback) {
            this.callback = callback;
        }

        public void loadItems(PaymentServiceImpl paymentService, String userId, String payMethod, String labels,
                       boolean enableFailedRetry) {
            // Both callbacks store the same fields and differ only in the finished flag, which
            // records whether the lists came from the cache.
            paymentService.loadItems(userId, payMethod, labels, enableFailedRetry, new PaymentItemsListener() {
                @Override
                public void onComplete(GPCException error, List<GPCGameItem> itemList, List<GPCGameItem> subItemList) {
                    LogUtils.d(TAG, "loadItems finish.");
                    cardListResult.setLoaded(true);
                    cardListResult.setFinished(false);
                    cardListResult.setError(error);
                    cardListResult.setData(itemList);
                    cardListResult.setSecondData(subItemList);
                    notifyIfDone();
                }

                @Override
                public void onCompleteCacheData(GPCException error, List<GPCGameItem> itemList, List<GPCGameItem> subItemList) {
                    LogUtils.d(TAG, "loadItems finish with cache.");
                    cardListResult.setLoaded(true);
                    cardListResult.setFinished(true);
                    cardListResult.setError(error);
                    cardListResult.setData(itemList);
                    cardListResult.setSecondData(subItemList);
                    notifyIfDone();
                }
            });
        }

        public void requestLimit(PaymentServiceImpl paymentService, String userId, String gameId, boolean enableFailedRetry) {

            // Passing -1 for pcId, antiAddiction and pcq makes requestUserLimit leave out pc_id,
            // anti_addiction_enabled and anti_addiction_pcq, so only user_id and g_id are sent.
            paymentService.requestPurchaseLimit(userId, gameId, -1, -1, -1, enableFailedRetry, new GPCPaymentLimitStateListener() {
                @Override
                public void onPaymentLimitStateFinished(GPCException error, List<GPCPaymentLimitStateResult> results) {
                    LogUtils.d(TAG, "requestLimitState finish.");
                    limitResult.setLoaded(true);
                    limitResult.setFinished(false);
                    limitResult.setError(error);
                    limitResult.setData(results);
                    notifyIfDone();
                }
            });
        }

        /**
         * Synchronized on the loader so the item and limit callbacks cannot run this check at the
         * same time. Nothing is reported until both results are loaded; after that, each further
         * item callback (for example a live result following a cached one) calls the listener
         * again with the newest lists.
         */
        public synchronized void notifyIfDone() {
            if (cardListResult.loaded && limitResult.loaded) {
                // The limitation values are combined as bit flags, starting from the None value.
                // Each limited entry ORs its own value in, so a response with both a user limit
                // and a device limit sets both bits in type.
                int type = GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone.getValue();

                // If the limit request failed or returned no list, type stays at None, and items
                // are still delivered with no restriction flags.
                if (limitResult.data != null && !limitResult.error.isOccurred()) {

                    for (GPCPaymentLimitStateResult limitStateResult : limitResult.data) {
                        if (limitStateResult.isLimit()) {
                            LogUtils.i(TAG, "limit:" + limitStateResult.getLimitation().getValue() + ", message:" + limitStateResult.getMessage());
                            type |= limitStateResult.getLimitation().getValue();
                        }
                    }
                }
                // ItemPage takes the sub-item list first, then the main list and the combined
                // limitation type.
                ItemPage page = new ItemPage(cardListResult.secondData, cardListResult.data, type);

                // Cached data always goes to the cache callback, error included. A live result
                // that has an error is reported with a null page, so the listener gets no lists.
                if (cardListResult.finished) {
                    callback.onPaymentItemsLoadFinishedWithCache(cardListResult.error, page);
                } else {
                    if (cardListResult.error.isOccurred()) {
                        callback.onPaymentItemsLoadFinished(cardListResult.error, null);
                    } else {
                        callback.onPaymentItemsLoadFinished(cardListResult.error, page);
                    }
                }


            }
        }
    }

    /**
     * Both requests start at once without waiting for each other; their completion order does not
     * matter, since notifyIfDone checks both loaded flags.
     */
    @Override
    public void loadItemsAndUserLimit(String userId, String payMethod, String labels, boolean enableFailedRetry, PaymentItemsAndUserLimitListener listener) {
        PaymentItemsLoader paymentItemsLoader = new PaymentItemsLoader(listener);
        // The limit request always uses the configured game id; the caller supplies no game id
        // here.
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();

        paymentItemsLoader.loadItems(this, userId, payMethod, labels, enableFailedRetry);
        paymentItemsLoader.requestLimit(this, userId, gameId, enableFailedRetry);

    }

    /**
     * ERROR_CODE_GENERAL is reported when a response cannot be parsed or a required field is
     * missing; ERROR_CODE_EMPTY_LIMIT when the limit request reports no error but gives no list.
     */
    public static final int ERROR_CODE_GENERAL = 100001;
    public static final int ERROR_CODE_EMPTY_LIMIT = 100002;

    /**
     * 获取限制状态，基于Month类型
     *
     * @param userId          user_id
     * @param gameId          game_id
     * @param pcId            专区ID.
     * @param gpcRestriction  购买限制.
     * @param listener        结果监听.
     */
    @Override
    public void requestLimitState(String userId, String gameId, int pcId, GPCPurchaseRestriction gpcRestriction, final PaymentLimitStateWithPriorityListener listener) {

        // Asks for the monthly anti-addiction window: antiAddiction 1, time range "month", the
        // restriction's monthly amount as the current amount, and one immediate retry. A negative
        // monthly amount is left out by requestUserLimit.
        requestUserLimit(userId, gameId, pcId, 1, "month", gpcRestriction.getMonthly(), true, new GPCPaymentLimitStateListener() {
            @Override
            public void onPaymentLimitStateFinished(GPCException error, List<GPCPaymentLimitStateResult> results) {
                // Error first, then a null list, then the list itself, so the listener always gets
                // a single result or a null one, never the raw list.
                if (error.isOccurred()) {
                    listener.onPaymentLimitStateFinished(error, null);
                } else if (results == null) {
                    LogUtils.e(TAG, "Unknown error!");
                    listener.onPaymentLimitStateFinished(GPCException.exception(ERROR_CODE_EMPTY_LIMIT + ""), null);
                } else {
                    // An empty list means no condition restricts the purchase, so a not-limited
                    // result is made up, with the None limitation and an empty message.
                    if (results.size() == 0) {
                        //返回了没有结果 这种情况下 所有条件都已满足
                        GPCPaymentLimitStateResult gpcPaymentLimitStateResult = new GPCPaymentLimitStateResult();
                        gpcPaymentLimitStateResult.setLimitation(GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone);
                        gpcPaymentLimitStateResult.setLimit(false);
                        gpcPaymentLimitStateResult.setMessage("");
                        listener.onPaymentLimitStateFinished(error, gpcPaymentLimitStateResult);
                    } else {
                        // Only the first limited entry is reported. For a list of [not limited,
                        // user limit, device limit], the user entry is delivered and the device
                        // entry is ignored; if no entry is limited, a made-up not-limited result
                        // is sent.
                        for (int i = 0, s = results.size(); i < s; i++) {
                            GPCPaymentLimitStateResult item = results.get(i);
                            if (item.isLimit()) {
                                listener.onPaymentLimitStateFinished(GPCException.noneException(), item);
                                return;
                            }
                        }
                        GPCPaymentLimitStateResult gpcPaymentLimitStateResult = new GPCPaymentLimitStateResult();
                        gpcPaymentLimitStateResult.setLimitation(GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone);
                        gpcPaymentLimitStateResult.setLimit(false);
                        gpcPaymentLimitStateResult.setMessage("");
                        listener.onPaymentLimitStateFinished(GPCException.noneException(), gpcPaymentLimitStateResult);
                    }
                }
            }
        });

    }

    /**
     * 获取专区限制状态
     *
     * @param userId                 user_id
     * @param gameId                 game_id
     * @param pcId                   专区ID.
     * @param antiAddictionEnabled   是否开启防沉迷
     * @param pcq                    pcq额度
     * @param listener               结果监听.
     */
    @Override
    public void requestLimitState(String userId, String gameId, int pcId, int antiAddictionEnabled, float pcq, GPCPaymentLimitStateListener listener) {
        // Fixes retry on; requestPurchaseLimit below lets the caller choose. Neither sends a time
        // range.
        requestPurchaseLimit(userId, gameId, pcId, antiAddictionEnabled, pcq, true, listener);
    }

    public void requestPurchaseLimit(String userId, String gameId, int pcId, int antiAddictionEnabled, float pcq, boolean enableFailedRetry, GPCPaymentLimitStateListener listener) {
        requestUserLimit(userId, gameId, pcId, antiAddictionEnabled, null, pcq, enableFailedRetry, listener);
    }

    /**
     * 请求用户限制
     *
     * @param userId            user_id
     * @param gameId            g_id
     * @param pcId              专区ID, 小于0时不传
     * @param antiAddiction     是否开启防沉迷, 小于0时不传
     * @param timeRange         防沉迷时间范围, 为空时不传
     * @param curAmount         pcq额度, 小于0时不传
     * @param listener          结果监听
     */
    public void requestUserLimit(String userId, String gameId, int pcId, int antiAddiction, String timeRange, double curAmount, boolean enableFailedRetry, final GPCPaymentLimitStateListener listener) {
        // Optional values are sent only when present: pcId, antiAddiction and curAmount when zero
        // or more, and timeRange when not empty. So pc_id 0 is still sent, and curAmount 30 goes
        // out as "30.0" because it is a double.
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("user_id", userId);
        requestParams.put("g_id", gameId);
        if (pcId >= 0) {
            requestParams.put("pc_id", pcId + "");
        }
        if (antiAddiction >= 0) {
            requestParams.put("anti_addiction_enabled", antiAddiction + "");
        }
        if (!TextUtils.isEmpty(timeRange)) {
            requestParams.put("anti_addiction_time_range", timeRange);
        }
        if (curAmount >= 0) {
            requestParams.put("anti_addiction_pcq", curAmount + "");
        }

        // A retry request chooses one immediate retry; otherwise retries are turned off.
        HTTPRetryStrategy immediatelyOnce = enableFailedRetry ? HTTPRetryStrategy.IMMEDIATELY_ONCE : HTTPRetryStrategy.CLOSE;

        // Five seconds for both connect and read, shorter than the 15-second default used for
        // other calls.
        int connectTimeout = 5000;
        int readTimeout = 5000;


        // A plain request on the cache client, with no cached fallback. When listener is null the
        // response is read by no one.
        cacheServiceClient.getRequest("/pay/hub/get_user_limit", requestParams,
                connectTimeout, readTimeout, immediatelyOnce, new DefaultHeadersDelegate(), new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(GPCException error, Integer networkCode, String responseStr) {
                        if (listener != null) {
                            if (error.isOccurred()) {
                                listener.onPaymentLimitStateFinished(error, null);
                            } else {
                                LogUtils.d(TAG, "responseString:" + responseStr);
                                try {
                                    GPCGeneralResponse generalResponse = GPCGeneralResponse.generator(responseStr);
                                    if (generalResponse.isSuccess()) {
                                        List<GPCPaymentLimitStateResult> paymentLimitStateResultList = new ArrayList<>();
                                        // The data field must be a JSON array of objects with
                                        // type, limit and message; getInt, getBoolean and
                                        // getString throw when a key is missing, and the catch
                                        // below then reports ERROR_CODE_GENERAL instead of a
                                        // partial list.
                                        JSONArray jsonArray = new JSONArray(generalResponse.getData());
                                        final int jsonArrayLen = jsonArray.length();
                                        for (int i = 0; i < jsonArrayLen; i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            GPCPaymentLimitStateResult paymentLimitStateResult = new GPCPaymentLimitStateResult();
                                            int type = jsonObject.getInt("type");
                                            GPCPaymentPurchaseLimitation purchaseLimitation;
                                            // Type 20 maps to device, 10 to user and 11 to
                                            // run-out-of-quota; any other number maps to None but
                                            // keeps the limit flag the server sent.
                                            switch (type) {
                                                case 20:
                                                    purchaseLimitation = GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationDevice;
                                                    break;
                                                case 10:
                                                    purchaseLimitation = GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationUser;
                                                    break;
                                                case 11:
                                                    purchaseLimitation = GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationRunOutOfQuota;
                                                    break;
                                                default:
                                                    purchaseLimitation = GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone;
                                                    break;
                                            }
                                            paymentLimitStateResult.setLimitation(purchaseLimitation);
                                            paymentLimitStateResult.setLimit(jsonObject.getBoolean("limit"));
                                            paymentLimitStateResult.setMessage(jsonObject.getString("message"));
                                            paymentLimitStateResultList.add(paymentLimitStateResult);
                                        }
                                        listener.onPaymentLimitStateFinished(GPCException.noneException(), paymentLimitStateResultList);
                                    } else {
                                        listener.onPaymentLimitStateFinished(generalResponse.createException(), null);
                                    }
                                } catch (Exception ex) {
                                    LogUtils.e("", "", ex);
                                    listener.onPaymentLimitStateFinished(GPCException.exception(ERROR_CODE_GENERAL + ""), null);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void antiAddiction(String ssoToken, int pcId, String payMethod, double singleQuota, double dailyQuota, double monthlyQuota, String currency, final GPCPaymentAntiAddictionResultListener listener) {
        // Only whether the token is empty is logged, never the token itself.
        LogUtils.d(TAG, "antiAddiction pcId:" + pcId + ", payMethod:" + payMethod + ", dailyQuota:" + dailyQuota + ", monthlyQuota:" + monthlyQuota + ", currency:" + currency);
        LogUtils.d(TAG, "ssoToken is null?" + TextUtils.isEmpty(ssoToken));
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("sso_token", ssoToken);
        // pc_id is sent when zero or more, but the quotas only when strictly positive. So daily 0
        // with monthly 200 sends only monthly_quota as "200.0", and currency and pay_method are
        // left out when empty.
        if (pcId >= 0) {
            requestParams.put("pc_id", pcId + "");
        }
        if (!TextUtils.isEmpty(payMethod)) {
            requestParams.put("pay_method", payMethod);
        }
        if (singleQuota > 0) {
            requestParams.put("single_quota", singleQuota + "");
        }
        if (dailyQuota > 0) {
            requestParams.put("daily_quota", dailyQuota + "");
        }
        if (monthlyQuota > 0) {
            requestParams.put("monthly_quota", monthlyQuota + "");
        }
        if (!TextUtils.isEmpty(currency)) {
            requestParams.put("currency", currency);
        }
        // Uses serviceClient with no explicit timeouts or retry strategy, so the client's own
        // defaults apply.
        serviceClient.getRequest("/pay/hub/anti_addiction", requestParams, new DefaultHeadersDelegate(), new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(GPCException error, Integer networkCode, String responseStr) {
                // A missing listener is logged and the response is dropped.
                if (listener == null) {
                    LogUtils.w(TAG, "listener is null.");
                    return;
                }
                if (error.isOccurred()) {
                    listener.onComplete(error, null);
                } else {
                    try {
                        GPCGeneralResponse gpcGeneralResponse = GPCGeneralResponse.generator(responseStr);

                        if (gpcGeneralResponse.isSuccess()) {
                            // A null result from parseFromJson counts as a parse failure and
                            // reports "5001", the same code as a JSONException from the envelope;
                            // any other exception reports "-1". On success the original error
                            // object, which marks no failure, is passed on.
                            GPCAntiAddictionResult antiAddictionResult = GPCAntiAddictionResult.parseFromJson(gpcGeneralResponse.getData());
                            if (antiAddictionResult == null) {
                                LogUtils.e(TAG, "Parsing data error");
                                listener.onComplete(GPCException.exception("5001"), null);
                            } else {
                                listener.onComplete(error, antiAddictionResult);
                            }
                        } else {
                            listener.onComplete(gpcGeneralResponse.createException(), null);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "Parsing basics data error");
                        listener.onComplete(GPCException.exception("5001"), null);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "unknown error", e);
                        listener.onComplete(GPCException.exception("-1"), null);
                    }
                }
            }
        });
    }

    public void loadItems(String userId, String payMethod, String labels, boolean enableFailedRetry, final PaymentItemsListener listener) {
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();

        //审核模式，消息发送通道更改
        if (GPCConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
            // In compliance review every request uses the "approval" method. Because "approval" is
            // not in the list below, review mode always gets the 15-second default timeouts.
            LogUtils.w(TAG, "合规性审查中，使用送审渠道");
            payMethod = "approval";
        }
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("game_id", gameId);
        requestParams.put("pay_method", payMethod);
        requestParams.put("user_id", userId);
        // Labels are sent only when not empty; the other three values are always put in, even if
        // null.
        if (!TextUtils.isEmpty(labels)) {
            requestParams.put("labels", labels);
        }

        int connectTimeout;
        int readTimeout;

        //这几个支付方式使用较短的超时
        if ("android".equals(payMethod) || "amazonmobile".equals(payMethod) ||
                "samsung".equals(payMethod)) {
            connectTimeout = 4 * 1000;
            readTimeout = 6 * 1000;
        } else {
            connectTimeout = DEFAULT_TIMEOUT_MS;
            readTimeout = DEFAULT_TIMEOUT_MS;
        }

        HTTPRetryStrategy immediatelyOnce = enableFailedRetry ? HTTPRetryStrategy.IMMEDIATELY_ONCE : HTTPRetryStrategy.CLOSE;

        // The cached request gives this listener both the live response and a stored one
        // (usedCachedResponse) that can be used when the live one is not.
        cacheServiceClient.getRequestWithCache("/pay/hub/get_card_list", requestParams, connectTimeout, readTimeout, immediatelyOnce,
                new DefaultHeadersDelegate(), new ILegacyServiceClient.GeneralCacheRequestListener() {

                    // Turns a stored response into a result. An empty cache gives onComplete with
                    // the passed error and null lists. A successful cached envelope gives
                    // onCompleteCacheData with lists parsed as not from network. An unsuccessful
                    // envelope or bad JSON gives onComplete with the passed error. The error
                    // passed in is whatever caused the fallback.
                    public void onCacheData(GPCException error, String cachedResponse) {
                        LogUtils.d(TAG, "onCacheData:" + (cachedResponse == null ? 0 : cachedResponse.length()));

                        if (TextUtils.isEmpty(cachedResponse)) {
                            listener.onComplete(error, null, null);
                        } else {
                            try {
                                GPCGeneralResponse generalResponse = GPCGeneralResponse.generator(cachedResponse);
                                if (generalResponse.isSuccess()) {
                                    JSONObject jsonObject = new JSONObject(generalResponse.getData());
                                    List<GPCGameItem> itemList = parseCardList(jsonObject, false);
                                    List<GPCGameItem> subItemList = parseSubCardList(jsonObject, false);

                                    listener.onCompleteCacheData(error, itemList, subItemList);
                                } else {
                                    listener.onComplete(error, null, null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onComplete(error, null, null);
                            }
                        }
                    }

                    @Override
                    public void onGeneralRequestFinished(GPCException error, Integer networkCode, String responseStr, String usedCachedResponse) {
                        // With no listener the response is dropped before any fallback or parsing.
                        if (listener == null) {
                            return;
                        }
                        // A network error falls back to the stored response, keeping the network
                        // error as the reported one.
                        if (error.isOccurred()) {
                            onCacheData(error, usedCachedResponse);
                            return;
                        }
                        LogUtils.d(TAG, "responseString:" + responseStr);

                        try {

                            GPCGeneralResponse generalResponse = GPCGeneralResponse.generator(responseStr);
                            if (generalResponse.isSuccess()) {
                                JSONObject jsonObject = new JSONObject(generalResponse.getData());
                                // Items parsed from a live response are marked fromNetwork, unlike
                                // those parsed in onCacheData.
                                List<GPCGameItem> itemList = parseCardList(jsonObject, true);
                                List<GPCGameItem> subItemList = parseSubCardList(jsonObject, true);

                                listener.onComplete(error, itemList, subItemList);
                            } else {
                                // A server-side failure also falls back to the cache, but carries
                                // the server's exception, so the listener learns why even if
                                // cached items are delivered.
                                onCacheData(generalResponse.createException(), usedCachedResponse);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            // A body that cannot be parsed falls back to the cache with a fixed
                            // exception built by GPCExceptionUtils.
                            onCacheData(GPCExceptionUtils.instantiatedException("120103", "20"), usedCachedResponse);
                        }
                    }
                });
    }

    /**
     * A missing or JSON-null card_list gives an empty list rather than null; otherwise the value
     * is read as a string and parsed again as an array.
     */
    public List<GPCGameItem> parseCardList(JSONObject jsonObject, boolean fromNetwork) throws JSONException {
        if (jsonObject.isNull("card_list")) {
            return new ArrayList<>();
        } else {
            return parseCardArray(jsonObject.getString("card_list"), fromNetwork);
        }
    }

    /**
     * Same handling as parseCardList, for the sub_card_list key.
     */
    public List<GPCGameItem> parseSubCardList(JSONObject jsonObject, boolean fromNetwork) throws JSONException {
        if (jsonObject.isNull("sub_card_list")) {
            return new ArrayList<>();
        } else {
            return parseCardArray(jsonObject.getString("sub_card_list"), fromNetwork);
        }
    }

    /**
     * Each element becomes a GPCGameItem through createFromJsonV2. One element that is not an
     * object throws JSONException and drops the whole list, which the callers above treat as a
     * parse failure.
     */
    public List<GPCGameItem> parseCardArray(String cardListString, boolean fromNetwork) throws JSONException {
        JSONArray jsonArray = new JSONArray(cardListString);
        List<GPCGameItem> itemList = new ArrayList<GPCGameItem>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            GPCGameItem gpcGameItem = GPCGameItem.createFromJsonV2(jsonArray.getJSONObject(i), fromNetwork);
            itemList.add(gpcGameItem);
        }

        return itemList;
    }

    @Override
    public void getAlipayOrder(String userId, String itemId, String item_name,
                               String amount, String quantity, String ipAddress, String payload,
                               final PaymentOrdersNoListener listener) {

        // The game id always comes from configuration, not from the caller.
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("user_id", userId);

        requestParams.put("game_id", gameId);
        requestParams.put("item_id", itemId);
        requestParams.put("quantity", quantity);

        // The post carries two maps: the parameters above and this second map of boundaries
        // holding the payload.
        HashMap<String, String> requestBoundaries = new HashMap<>();
        requestBoundaries.put("payload", payload);
        requestBoundaries.put("orderInfo", ipAddress);

        serviceClient.postRequest("/pay/gateway/alipay/app/create",
                requestParams, requestBoundaries, 15 * 1000, 15 * 1000, new GPCDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {

                    @Override
                    public void onGeneralRequestFinished(GPCException error, Integer networkCode, String responseStr) {
                        LogUtils.d(TAG, "responseString:" + responseStr);

                        // Failures report empty strings, not null, for order number, sign and
                        // notify URL.
                        if (error.isOccurred()) {
                            listener.onPaymentOrdersNoLoadFinished(error, "", "", "");
                        } else {
                            try {

                                GPCGeneralResponse generalResponse = GPCGeneralResponse.generator(responseStr);
                                if (generalResponse.isSuccess()) {
                                    JSONObject jsonData = new JSONObject(generalResponse.getData());

                                    // sign, orderNo, notifyUrl and orderInfo are all read with
                                    // getString, so if any is missing a JSONException leads to
                                    // ERROR_CODE_GENERAL and empty strings. orderInfo is only
                                    // logged.
                                    String sign = jsonData.getString("sign");
                                    LogUtils.d(TAG, "返回签名(JSONObject):" + sign);
                                    // The sign is URL-encoded as UTF-8 before it is handed back;
                                    // if that encoding throws, the raw sign is kept and the call
                                    // still succeeds.
                                    try {
                                        sign = URLEncoder.encode(sign, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        LogUtils.e("", "", e);
                                    }

                                    String orderNo = jsonData.getString("orderNo");
                                    String notifyUrl = jsonData.getString("notifyUrl");
                                    String orderInfo = jsonData.getString("orderInfo");
                                    LogUtils.d(TAG, "返回签名(encode):" + sign);
                                    LogUtils.d(TAG, "返回订单号:" + orderNo);
                                    LogUtils.d(TAG, "接口返回的orderInfo:" + orderInfo);

                                    listener.onPaymentOrdersNoLoadFinished(GPCException.noneException(), orderNo, sign, notifyUrl);
                                } else {
                                    listener.onPaymentOrdersNoLoadFinished(generalResponse.createException(), "", "", "");
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onPaymentOrdersNoLoadFinished(GPCException.exception(ERROR_CODE_GENERAL + ""), "", "", "");
                            }
                        }
                    }
                });
    }


    @Override
    public void getWeChatOrder(final String userId, final String itemId, String item_name,
                               String price, String quantity, String payload,
                               final PaymentAdvanceOrderDataListener listener) {


        // As in the Alipay order, the game id comes from configuration, and the payload goes in
        // the second map of the post.
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("game_id", gameId);
        requestParams.put("user_id", userId);
        requestParams.put("item_id", itemId);
        requestParams.put("quantity", quantity);
        requestParams.put("item_name", item_name);

        HashMap<String, String> requestBoundaries = new HashMap<>();
        requestBoundaries.put("payload", payload);

        serviceClient.postRequest("/pay/gateway/wechat/app/create",
                requestParams, requestBoundaries, 15 * 1000, 15 * 1000,
                new GPCDefaultRequestHeaders(), new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(GPCException error, Integer networkCode, String responseStr) {

                        if (error.isOccurred()) {
                            listener.onPaymentLoadDataFinished(error, false, null);
                        } else {
                            try {
                                LogUtils.d(TAG, "responseString:" + responseStr);

                                GPCGeneralResponse generalResponse = GPCGeneralResponse.generator(responseStr);
                                // On success the raw data string goes to the listener unparsed,
                                // with the success flag true.
                                if (generalResponse.isSuccess()) {
                                    listener.onPaymentLoadDataFinished(GPCException.noneException(), true, generalResponse.getData());
                                } else {
                                    // On a server failure the listener gets the error's message as
                                    // data, or an empty string when the response has no error
                                    // object; any exception thrown while parsing gives null data
                                    // and ERROR_CODE_GENERAL.
                                    String data = (generalResponse.getError() != null) ? generalResponse.getError().getMessage() : "";
                                    listener.onPaymentLoadDataFinished(generalResponse.createException(), false, data);
                                }
                            } catch (Exception e) {
                                LogUtils.e(TAG, "", e);
                                listener.onPaymentLoadDataFinished(GPCException.exception(ERROR_CODE_GENERAL + ""), false, null);
                            }
                        }
                    }
                });
    }

    @Override
    public void getApprovalAppNotify(String userId, String gameId, String orderNo,
                                     String payload, String sign,String productId, final ApprovalAppNotifyListener listener) {
        // Hands the work to the PurchaseService from PaymentFactory; the wrapping listener passes
        // the error through unchanged.
        PurchaseService paymentService = PaymentFactory.getPurchaseService();

        paymentService.getApprovalAppNotify(userId, gameId, orderNo, payload, sign,productId, new ApprovalAppNotifyListener() {
            @Override
            public void onComplete(GPCException error) {
                listener.onComplete(error);
            }
        });
    }

    @Override
    public void getAlipayQRPay(final String userId, final String gameId,
                               String itemId, String item_name, final PaymentQRPayListener listener) {
        // The Alipay and WeChat QR calls differ only in the path; both share requestQRPay and
        // waitForQRPay.
        requestQRPay("/pay/gateway/alipay/qrpay/create", userId, gameId, itemId, item_name, listener);

    }

    @Override
    public void getAlipayWaitingForQRPay(final String sn, final int waitMS,
                                         final PaymentQRWaitingForPayListener listener) {

        waitForQRPay("/pay/gateway/alipay/qrpay/waiting_for_pay", sn, waitMS, listener);
    }

    @Override
    public void getWeChatQRPay(final String userId, final String gameId,
                               String itemId, String item_name, final PaymentQRPayListener listener) {

        requestQRPay("/pay/gateway/wechat/qrpay/create", userId, gameId, itemId, item_name, listener);
    }

    @Override
    public void getWeChatWaitingForQRPay(final String sn, final int waitMS,
                                         final PaymentQRWaitingForPayListener listener) {

        waitForQRPay("/pay/gateway/wechat/qrpay/waiting_for_pay", sn, waitMS, listener);
    }

    public void requestQRPay(String urlString, final String userId, String gameId,
                                String itemId, String item_name, final PaymentQRPayListener listener) {

        // game_id is always the configured game id, whatever the caller passed.
        String gameId0 = GPCConfigurationManager.sharedInstance().configuration().getGameId();

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("user_id", userId);
        requestParams.put("game_id", gameId0);
        requestParams.put("pc_id", gameId);
        requestParams.put("quantity", itemId);

        HashMap<String, String> requestBoundaries = new HashMap<>();
        requestBoundaries.put("payload", item_name);

        serviceClient.postRequest(urlString,
                requestParams, requestBoundaries, TIMEOUT_MS, TIMEOUT_MS, new GPCDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(GPCException error, Integer networkCode, String responseStr) {
                        LogUtils.d(TAG, "responseString:" + responseStr);

                        if (error.isOccurred()) {
                            listener.onFailed(error);
                        } else {
                            try {

                                GPCGeneralResponse generalResponse = GPCGeneralResponse.generator(responseStr);
                                if (generalResponse.isSuccess()) {
                                    JSONObject jsonData = new JSONObject(generalResponse.getData());

                                    // The key is set from sn and the value from code_url, each
                                    // only when present and not null. Success is reported even if
                                    // both are missing, leaving the pair unset.
                                    ValuePair valuePair = new ValuePair();
                                    if (!jsonData.isNull("code_url")) {
                                        valuePair.setValue(jsonData.getString("code_url"));
                                    }
                                    if (!jsonData.isNull("sn")) {
                                        valuePair.setKey(jsonData.getString("sn"));
                                    }
                                    listener.onSuccess(valuePair);
                                } else {
                                    listener.onFailed(generalResponse.createException());
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onFailed(GPCException.exception(ERROR_CODE_GENERAL + ""));
                            }
                        }
                    }
                });
    }

    public void waitForQRPay(String urlString, final String sn, final int waitMS,
                              final PaymentQRWaitingForPayListener listener) {

        // Waiting is done by the server within one long request rather than by polling from here.
        LogUtils.d(TAG, "waitingForQRPay:" + waitMS);

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("sn", sn);
        // The server timeout is in whole seconds, truncated. For example, 30000 ms is sent as "30"
        // and 1500 ms as "1". The read timeout is waitMS plus TIMEOUT_MS, so the connection stays
        // open while the server waits and for its reply after the wait.
        requestParams.put("timeout", (waitMS / 1000) + "");

        // No body parts are sent; sn and timeout travel as parameters.
        HashMap<String, String> requestBoundaries = new HashMap<>();

        serviceClient.postRequest(urlString,
                requestParams, requestBoundaries, TIMEOUT_MS, waitMS + TIMEOUT_MS, new GPCDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(GPCException error, Integer networkCode, String responseStr) {
                        LogUtils.d(TAG, "responseString:" + responseStr);

                        if (error.isOccurred()) {
                            listener.onFailed(error);
                        } else {
                            try {
                                GPCGeneralResponse generalResponse = GPCGeneralResponse.generator(responseStr);
                                if (generalResponse.isSuccess()) {
                                    JSONObject jsonData = new JSONObject(generalResponse.getData());

                                    // Enabled becomes true only when state equals "paid", and
                                    // false for any other state. When state is missing or null,
                                    // setEnabled is never called, and the object keeps its
                                    // default.
                                    ToggleState valuePair = new ToggleState();
                                    if (!jsonData.isNull("state")) {
                                        if ("paid".equals(jsonData.getString("state"))) {
                                            valuePair.setEnabled(true);
                                        } else {
                                            valuePair.setEnabled(false);
                                        }
                                    }
                                    listener.onSuccess(valuePair);
                                } else {
                                    listener.onFailed(generalResponse.createException());
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onFailed(GPCException.exception(ERROR_CODE_GENERAL + ""));
                            }
                        }
                    }
                });
    }

    @Override
    public void getSamsungOrdersSerialNumber(String userId, String itemId, String payload,
                                             final PaymentItemsOrdersSerialListener listener) {

        HashMap<String, String> requestParams = new HashMap<String, String>();

        {
            // The braces only limit gameId's scope; the game id again comes from configuration.
            String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
            requestParams.put("game_id", gameId);
            requestParams.put("user_id", userId);
            requestParams.put("item_id", itemId);
        }

        HashMap<String, String> requestBoundaries = new HashMap<>();
        // The payload is posted in the second map, as in the other order-creation calls.
        requestBoundaries.put("payload", payload);

        serviceClient.postRequest("/pay/gateway/samsung/app/create",
                requestParams, requestBoundaries, TIMEOUT_MS, TIMEOUT_MS, new GPCDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(GPCException error, Integer networkCode, String responseStr) {

                        if (error.isOccurred()) {
                            listener.onPaymentItemsOrdersSerialFinished(error, null);
                        } else {
                            try {
                                LogUtils.d(TAG, "responseString:" + responseStr);

                                GPCGeneralResponse generalResponse = GPCGeneralResponse.generator(responseStr);
                                if (generalResponse.isSuccess()) {
                                    JSONObject jsonObject = new JSONObject(generalResponse.getData());
                                    // sn is required: when it is missing, getString throws, and
                                    // the catch reports ERROR_CODE_GENERAL with a null serial. On
                                    // success the original error object, which marks no failure,
                                    // is passed on.
                                    String sn = jsonObject.getString("sn");
                                    listener.onPaymentItemsOrdersSerialFinished(error, sn);
                                } else {
                                    listener.onPaymentItemsOrdersSerialFinished(generalResponse.createException(), null);
                                }
                            } catch (Exception e) {
                                LogUtils.e(TAG, "", e);
                                listener.onPaymentItemsOrdersSerialFinished(GPCException.exception(ERROR_CODE_GENERAL + ""), null);
                            }
                        }
                    }
                });
    }
}
