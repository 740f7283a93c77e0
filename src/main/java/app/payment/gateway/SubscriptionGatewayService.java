/*
 * Sends three subscription calls to the payment gateway: check, availability and notify. Each
 * builds a parameter map, attaches headers from headersDelegate and issues a POST through the
 * module service call. Replies come back through an anonymous RequestFinishListenerWrapper
 * subclass whose onFinished parses the raw response and routes it to onSuccess, onFailure or
 * onError. Those callbacks report to the caller's listener with an exception built from a code, a
 * category string and an error number. parseSubscriptionInfo turns check-response JSON into a
 * SubscriptionInfo, for both successful and failed checks.
 */
package app.payment.gateway;

import app.payment.model.ProgressState;
import app.payment.model.SubscriptionInfo;
import app.payment.model.SubscriptionNotifyResult;
import app.payment.model.TextHolder;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;
import com.garbelix.sdk.payment.service.SubscriptionService;
import com.garbelix.sdk.payment.service.bean.GPCNotifySubscriptionResultState;
import com.garbelix.sdk.payment.service.listener.GPCCheckSubscriptionListener;
import com.garbelix.sdk.payment.service.listener.GPCSubscriptionAvailableListener;
import com.garbelix.sdk.payment.service.listener.GPCSubscriptionNotifiedListener;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.cgi.builder.GPCServiceRequestAGBuilder;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionGatewayService implements SubscriptionService {

    public static final String TAG = "SubscriptionGatewayServiceAGImpl";

    /**
     * Public and mutable, so a caller can swap in another delegate; getHeaders runs once per
     * request while the builder is assembled, so a swap affects only later requests.
     */
    public HTTPRequestHeadersDelegate headersDelegate = new DefaultHeadersDelegate();

    /**
     * Reads from a re-parsed copy of data, and every field is optional: a missing or null key
     * leaves its setter uncalled. Any error inside is logged and swallowed, and the partly filled
     * object is still returned.
     */
    public final SubscriptionInfo parseSubscriptionInfo(JSONObject data) throws JSONException {
        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();

        try {

            JSONObject jsonObject = new JSONObject(data.toString());
            if (!jsonObject.isNull("changeable")) {
                subscriptionInfo.setAcknowledged(jsonObject.getBoolean("changeable"));
            }
            if (!jsonObject.isNull("promotion_tag")) {
                subscriptionInfo.setOrderId(jsonObject.getString("promotion_tag"));
            }
            if (!jsonObject.isNull("promotion_token")) {
                subscriptionInfo.setToken(jsonObject.getString("promotion_token"));
            }
            if (!jsonObject.isNull("linked_product_id")) {
                subscriptionInfo.setProductId(jsonObject.getString("linked_product_id"));
            }
            // A payload is attached only when expires_at is present; without it the "payload" key
            // is ignored entirely.
            if (!jsonObject.isNull("expires_at")) {
                GPCSubscriptionPayload payload = new GPCSubscriptionPayload();

                payload.setExpiredAt(jsonObject.getLong("expires_at"));

                try {
                    if (!jsonObject.isNull("payload")) {
                        // These defaults reach the GPCPaymentPayload constructor when the payload
                        // lacks cha_id or server_id.
                        int serverId = 0;
                        String cha_id = "";
                        Map<String, String> values = new HashMap<>();
                        // The payload must be a JSON string holding an object, not a nested
                        // object; otherwise the inner catch fires.
                        JSONObject payloadObj = new JSONObject(jsonObject.getString("payload"));
                        Iterator<String> iterator = payloadObj.keys();
                        // Splits the payload: cha_id and server_id feed the constructor and all
                        // other keys go into its values map, so
                        // {"cha_id":"c1","server_id":"7","lvl":"3"} gives cha_id c1, serverId 7
                        // and values {lvl=3}.
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = payloadObj.getString(key);

                            if ("cha_id".equals(key)) {
                                cha_id = value;
                            } else if ("server_id".equals(key)) {
                                serverId = payloadObj.getInt("server_id");
                            } else {
                                values.put(key, value);
                            }
                        }

                        LogUtils.d(TAG, "subscribed cha_id：" + cha_id + ", server_id:" + serverId);
                        GPCPaymentPayload paymentPayload = new GPCPaymentPayload(cha_id, serverId);
                        paymentPayload.getVaules().putAll(values);

                        payload.setAssociatedPaymentPayload(paymentPayload);
                        subscriptionInfo.setPayload(payload);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, "", e);
        }

        return subscriptionInfo;
    }

    @Override
    public void checkSubscription(String userId, String gameId, String productId, List<TextHolder> receipts, String payload, final GPCCheckSubscriptionListener listener) {

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("user_id", userId);
        parameters.put("game_id", gameId);
        parameters.put("product_id", productId);

        // Null or empty receipts are sent as the text "[]", so receipt_data is always present.
        if (null == receipts || 0 == receipts.size()) {
            parameters.put("receipt_data", new JSONArray().toString());
        } else {
            JSONArray receiptArray = new JSONArray();
            for (TextHolder receipt : receipts) {
                // Each receipt text must parse as a JSON object; ones that don't are logged and
                // skipped, so ["{\"a\":1}", "bad"] sends [{"a":1}].
                try {
                    JSONObject receiptObject = new JSONObject(receipt.getText());
                    receiptArray.put(receiptObject);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }
            parameters.put("receipt_data", receiptArray.toString());
        }

        parameters.put("payload", payload);

        GPCServiceRequest.Builder builder = new GPCServiceRequestAGBuilder("/pay/gateway/android/sub/check_subscription")
                .heads(headersDelegate.getHeaders())
                .parameters(parameters)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new RequestFinishListenerWrapper() {
                    // Used when a reply arrived but could not be read; the listener gets no
                    // SubscriptionInfo.
                    public final void failWithParseError() {
                        listener.onResult(GPCExceptionUtils.instantiatedException("121303", "20", 5001), null);
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            SubscriptionInfo subscriptionInfo = parseSubscriptionInfo(data);
                            listener.onResult(GPCException.noneException(), subscriptionInfo);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            failWithParseError();
                        }
                    }

                    @Override
                    public void onFailure(GPCGeneralResponse response) {
                        try {
                            // On a gateway-level failure the raw reply is still parsed into a
                            // SubscriptionInfo and passed along with an exception carrying the
                            // server's own error code.
                            JSONObject data = new JSONObject(response.getRaw());
                            GPCException exception = GPCExceptionUtils.instantiatedException("121304", "10", response.getError().getCode());
                            listener.onResult(exception, parseSubscriptionInfo(data));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            failWithParseError();
                        }
                    }

                    // httpCode is either the transport error code or 5001 set by the wrapper when
                    // parsing failed.
                    @Override
                    public void onError(int httpCode) {
                        fail("121302", httpCode);
                    }

                    // Reports with null info; the exception uses category "20" and the given
                    // errorCode.
                    public final void fail(String code, int errorCode) {
                        GPCException exception = GPCExceptionUtils.instantiatedException("121302", "20", errorCode);
                        listener.onResult(exception, null);
                    }
                });

        // Results reach the listener only through the finish listener built above.
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }

    @Override
    public void isSubscriptionAvailable(String userId, String gameId, String channelId, final GPCSubscriptionAvailableListener listener) {

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("user_id", userId);
        parameters.put("game_id", gameId);
        // The channel id is sent under the item_id key.
        parameters.put("item_id", channelId);


        GPCServiceRequest.Builder builder = new GPCServiceRequestAGBuilder("/pay/gateway/trade/app/is_subscription_available")
                .heads(headersDelegate.getHeaders())
                .parameters(parameters)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new RequestFinishListenerWrapper() {
                    public final void failWithParseError() {
                        listener.onResult(GPCExceptionUtils.instantiatedException("120603", "20", 5001), false, null);
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // A missing or unreadable is_available falls back to
                            // failWithParseError, which reports false availability.
                            boolean isSubscriptionAvailable = data.getBoolean("is_available");
                            listener.onResult(GPCException.noneException(), isSubscriptionAvailable, null);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            failWithParseError();
                        }
                    }

                    @Override
                    public void onFailure(GPCGeneralResponse response) {
                        try {
                            // A gateway failure reports false availability with an empty
                            // ProgressState and the server's error code.
                            ProgressState progressState = new ProgressState();
                            GPCException exception = GPCExceptionUtils.instantiatedException("120604", "10", response.getError().getCode());
                            listener.onResult(exception, false, progressState);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            failWithParseError();
                        }
                    }

                    @Override
                    public void onError(int httpCode) {
                        fail("120502", httpCode);
                    }

                    public final void fail(String code, int errorCode) {
                        // Reports false availability with no ProgressState.
                        GPCException exception = GPCExceptionUtils.instantiatedException("120602", "20", 5001);
                        listener.onResult(exception, false, null);
                    }
                });

        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }

    @Override
    public void notifySubscription(GPCSDKConstant.PaymentType paymentType, String userId, String gameId, String data, String signature, String orderId, String paymentPayload, final GPCSubscriptionNotifiedListener listener) {

        // The identifiers and signature go as parameters, while the payment payload and signed
        // data go in the request body.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("user_id", userId);
        parameters.put("game_id", gameId);
        parameters.put("signature", signature);
        parameters.put("transaction_id", orderId);

        HashMap<String, String> body = new HashMap<>();
        body.put("payload", paymentPayload);
        body.put("signed_data", data);

        GPCServiceRequest.Builder builder = new GPCServiceRequestAGBuilder("/pay/gateway/android/sub/notify")
                .heads(headersDelegate.getHeaders())
                .body(body)
                .parameters(parameters)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new RequestFinishListenerWrapper() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            SubscriptionNotifyResult result = new SubscriptionNotifyResult();
                            result.resultState = GPCNotifySubscriptionResultState.SUCCESS;
                            // A success reply must carry u_id, which becomes the result message;
                            // without it the call is reported as a failure with 5001.
                            result.message = data.getString("u_id");
                            listener.onResult(GPCException.noneException(), result, null);
                        } catch (Exception e) {
                            fail("120503", 5001);
                        }
                    }

                    @Override
                    public void onFailure(GPCGeneralResponse response) {
                        try {

                            SubscriptionNotifyResult result = new SubscriptionNotifyResult();

                            // This server error code is treated as a successful notification
                            if (120413 == response.getError().getCode()) {
                                result.resultState = GPCNotifySubscriptionResultState.SUCCESS;
                                listener.onResult(GPCException.noneException(), result, null);
                            } else {
                                // Any other server code yields a FAIL result, an empty
                                // ProgressState and an exception in category "20" carrying that
                                // server code.
                                result.resultState = GPCNotifySubscriptionResultState.FAIL;
                                ProgressState progressState = new ProgressState();
                                GPCException exception = GPCExceptionUtils.instantiatedException("120504", "20", response.getError().getCode());
                                listener.onResult(exception, result, progressState);
                            }

                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            fail("120503", 5001);
                        }
                    }

                    @Override
                    public void onError(int httpCode) {
                        fail("120502", httpCode);
                    }

                    // Unlike the other two calls, failures here still deliver a non-null result,
                    // always marked FAIL, built with the given code and errorCode.
                    public final void fail(String code, int errorCode) {
                        SubscriptionNotifyResult result = new SubscriptionNotifyResult();
                        result.resultState = GPCNotifySubscriptionResultState.FAIL;
                        GPCException exception = GPCExceptionUtils.instantiatedException(code, "20", errorCode);
                        listener.onResult(exception, result, null);
                    }
                });

        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }

    // Parses the gateway response and dispatches it to the success, failure or error callback
    public static abstract class RequestFinishListenerWrapper implements GPCServiceRequest.GPCServiceRequestFinishListener {

        public static final String TAG = "RFListenerWrapper";

        @Override
        public void onFinished(GPCException exception, String responseString, GPCServiceRequest.ResponseExtraData extraData) {
            // A transport success still needs the body to parse: isSuccess picks onSuccess with
            // the data field parsed as a JSON object, otherwise onFailure. Any exception in that
            // path becomes onError(5001), including one thrown by a subclass's onSuccess or
            // onFailure.
            if (!exception.isOccurred()) {
                try {
                    GPCGeneralResponse response = GPCGeneralResponse.generator(responseString);
                    if (response.isSuccess()) {
                        JSONObject data = new JSONObject(response.getData());
                        onSuccess(data);
                    } else {
                        onFailure(response);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    onError(5001);
                }
            } else {
                // Stays 0 when the exception's code cannot be read as an integer, so onError still
                // fires.
                int code = 0;
                try {
                    code = exception.getCodeInteger();
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }

                onError(code);
            }
        }

        /**
         * Receives the data object of a successful reply; the wrapper calls it at most once per
         * finished request.
         */
        public abstract void onSuccess(JSONObject data);

        /**
         * Receives the whole parsed response when the gateway reports an unsuccessful result.
         */
        public abstract void onFailure(GPCGeneralResponse response);

        /**
         * Receives a transport error code, 5001 on a parse failure, or 0 when no code could be
         * read.
         */
        public abstract void onError(int httpCode);
    }
}
