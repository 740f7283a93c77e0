/*
 * Reports completed store purchases and approval notices to the payment gateway over HTTP, and
 * turns each gateway reply into a listener callback. submit picks a store-specific method by
 * payment type. The Google Play, Huawei and Samsung paths fill parameter and body maps and pass
 * them to sendPost, while the Amazon and approval paths build their own requests with the same
 * builder chain. Each request takes its headers from headersDelegate while it is being built and
 * is then handed to the module service call. No method returns a result; the outcome reaches the
 * caller only through the listener attached to the request.
 */
package app.payment.gateway;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.service.GPCPaymentDeliveryState;
import com.garbelix.sdk.payment.service.PurchaseService;
import com.garbelix.sdk.payment.service.listener.ApprovalAppNotifyListener;
import com.garbelix.sdk.payment.service.listener.SubmittalAmazonOfPurchaseFinishedListener;
import com.garbelix.sdk.payment.service.listener.SubmittalFinishedListener;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.cgi.builder.GPCServiceRequestAGBuilder;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class GatewayPurchaseService implements PurchaseService {
    /**
     * Log tag for the outer class's methods and its anonymous listeners; the nested wrapper logs
     * under its own tag.
     */
    public static final String TAG = "PurchaseGatewayServiceAGImpl";

    /**
     * Sent only by submitSamsung, as protocol_version.
     */
    public static final String PROTOCOL_VERSION = "5.0";

    /**
     * Public and replaceable; getHeaders is called once per request while the builder is set up,
     * so a new delegate affects only requests built after the swap.
     */
    public HTTPRequestHeadersDelegate headersDelegate = new DefaultHeadersDelegate();

    /**
     * Parses the gateway's JSON response and dispatches on its error code.
     */
    public static abstract class FinishListenerWrapper implements GPCServiceRequest.GPCServiceRequestFinishListener {
        public static final String TAG = "RFListenerWrapper";

        /**
         * A parsable body whose error.code is 0 goes to onSuccess, any other code goes to
         * onErrorResponse with the whole JSON, and transport errors go to onFailure.
         */
        @Override
        public void onFinished(GPCException error, String response, GPCServiceRequest.ResponseExtraData extraData) {
            if (!error.isOccurred()) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A body that is not JSON, or lacks an error object or an integer code, throws
                    // here and ends in onFailure(5001) rather than onErrorResponse.
                    int code = jsonObject.getJSONObject("error").getInt("code");
                    if (code == 0) {
                        onSuccess(jsonObject);
                    } else {
                        // An exception thrown from inside onSuccess or onErrorResponse is caught
                        // by the same handler, so onFailure(5001) then runs after that callback.
                        onErrorResponse(code, jsonObject);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    onFailure(5001);
                }
            } else {
                // Stays 0 when the exception's code cannot be read as an integer, and onFailure(0)
                // is delivered in that case.
                int code = 0;
                try {
                    code = error.getCodeInteger();
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
                onFailure(code);
            }
        }

        /**
         * The three callbacks split the outcome into no usable response, a gateway error code with
         * its JSON, and success with its JSON.
         */
        public abstract void onFailure(int errorCode);

        public abstract void onErrorResponse(int errorCode, JSONObject response);

        public abstract void onSuccess(JSONObject response);
    }

    /**
     * Builds the same request as submitGooglePlay on the same path; the two differ only in the
     * payment_type value.
     */
    public void submitHuawei(
            GPCPaymentClientPurchase purchase, String gameId, String userId, String payload,
            SubmittalFinishedListener listener)
    {
        HashMap<String, String> parameters = new HashMap<>();
        // Identifiers go into the parameters map, and the signed purchase data goes into the body.
        parameters.put("user_id", userId);
        parameters.put("game_id", gameId);
        parameters.put("payment_type", "huawei");
        HashMap<String, String> body = new HashMap<>();
        body.put("signature", purchase.getSignature());
        // The signature and the purchase's original JSON are sent together, with the caller's
        // payload alongside them.
        body.put("signed_data", purchase.getOriginalJson());
        body.put("payload", payload);

        sendPost("/pay/gateway/android/app/notify", parameters, body, purchase, listener);
    }

    /**
     * Only the purchase ID and protocol version are sent; gameId, userId and payload are accepted
     * to match the other submit methods but are not used, and the body is an empty map.
     */
    public void submitSamsung(
            GPCPaymentClientPurchase purchase, String gameId, String userId, String payload,
            SubmittalFinishedListener listener)
    {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("purchase_id", purchase.getPurchaseId());
        parameters.put("protocol_version", PROTOCOL_VERSION);

        sendPost("/pay/gateway/samsung/app/notify", parameters, new HashMap<String, String>(), purchase, listener);
    }

    /**
     * Same parameter and body layout as submitHuawei, with payment_type google_play.
     */
    public void submitGooglePlay(
            GPCPaymentClientPurchase purchase, String gameId, String userId, String payload,
            SubmittalFinishedListener listener) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("user_id", userId);
        parameters.put("game_id", gameId);
        parameters.put("payment_type", "google_play");

        HashMap<String, String> body = new HashMap<>();
        body.put("signature", purchase.getSignature());
        body.put("signed_data", purchase.getOriginalJson());
        body.put("payload", payload);

        sendPost("/pay/gateway/android/app/notify", parameters, body, purchase, listener);
    }

    /**
     * Takes the game ID from the shared configuration at call time rather than from an argument,
     * and reports through a single exception-carrying callback.
     */
    @Override
    public void getApprovalAppNotify(
            final String orderId, final String userName, final String goods,
            final String cost, final String reference, final String payload,
            final ApprovalAppNotifyListener listener)
    {
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();

        HashMap<String, String> parameters = new HashMap<>();
        // Arguments are sent under other names: orderId as code, userName as user_id, goods as
        // item_id, cost as quantity and reference as currency.
        parameters.put("code", orderId);
        parameters.put("user_id", userName);
        parameters.put("game_id", gameId);
        parameters.put("item_id", goods);
        parameters.put("quantity", cost);
        parameters.put("currency", reference);

        HashMap<String, String> body = new HashMap<>();
        body.put("payload", payload);

        GPCServiceRequest.Builder builder = new GPCServiceRequestAGBuilder("/pay/gateway/approval/app/notify")
                .heads(headersDelegate.getHeaders())
                .body(body)
                .parameters(parameters)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new FinishListenerWrapper() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Success is reported as a non-occurred exception, not as a separate flag.
                        listener.onComplete(GPCException.noneException());
                    }

                    @Override
                    public void onErrorResponse(int errorCode, JSONObject response) {
                        // Gateway error codes and failure codes both become an exception whose
                        // code is the number as text: a gateway code 12 becomes "12", and an
                        // unparsable body becomes "5001".
                        listener.onComplete(GPCException.exception("" + errorCode));
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        listener.onComplete(GPCException.exception("" + errorCode));
                    }
                });

        GPCServiceRequest request = builder.build();

        // The request is handed off here and the method returns at once with no result; the
        // outcome arrives only through the listener above.
        ModulesManager.serviceFactory().getServiceCall().call(request);
    }

    /**
     * Compares the type by reference against three constants; any other type is only logged and
     * the listener gets no callback. A null type reaches the else branch and throws when getName
     * is called.
     */
    @Override
    public void submit(GPCSDKConstant.PaymentType type, GPCPaymentClientPurchase purchase, String gameId, String userId, String payload,
                       SubmittalFinishedListener listener) {
        if (GPCSDKConstant.PaymentType.GOOGLE_PLAY == type) {
            submitGooglePlay(purchase, gameId, userId, payload, listener);
        } else if (GPCSDKConstant.PaymentType.HUAWEI == type) {
            submitHuawei(purchase, gameId, userId, payload, listener);
        } else if (GPCSDKConstant.PaymentType.SAMSUNG == type) {
            submitSamsung(purchase, gameId, userId, payload, listener);
        } else {
            LogUtils.e(TAG, "unknown type:" + type.getName());
        }
    }

    /**
     * Reports through a callback with an accepted flag, a second flag and the token: success gives
     * (true, true), code -8 gives (true, false), and every other outcome gives (false, false).
     */
    @Override
    public void submitAmazon(final String purchaseToken, String amazonUserId, String gameId, String userId, String itemId, final String payload,
                             final SubmittalAmazonOfPurchaseFinishedListener listener) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("user_id", userId);
        parameters.put("game_id", gameId);
        parameters.put("item_id", itemId);
        parameters.put("amazon_user_id", amazonUserId);
        parameters.put("purchase_token", purchaseToken);
        // The same token is sent both as purchase_token and as receipt_id.
        parameters.put("receipt_id", purchaseToken);

        HashMap<String, String> body = new HashMap<>();
        body.put("payload", payload);

        GPCServiceRequest.Builder builder = new GPCServiceRequestAGBuilder("/pay/gateway/amazon/app/notify")
                .heads(headersDelegate.getHeaders())
                .body(body)
                .parameters(parameters)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException e, String o, GPCServiceRequest.ResponseExtraData extraData) {
                        // A null or empty body counts as a failure, just like a transport error,
                        // and is never parsed.
                        if (!e.isOccurred() && o != null && !o.equals("")) {
                            try {
                                GPCGeneralResponse response = GPCGeneralResponse.generator(o);
                                if (response.isSuccess()) {
                                    listener.onPurchaseSubmittalFinished(true, true, purchaseToken);
                                } else {
                                    // -8: accepted by the gateway but not newly delivered
                                    if (response.getError().getCode() == -8) {
                                        listener.onPurchaseSubmittalFinished(true, false, purchaseToken);
                                    } else {
                                        listener.onPurchaseSubmittalFinished(false, false, purchaseToken);
                                    }
                                }
                            } catch (Exception err) {
                                // A body that GPCGeneralResponse cannot parse is logged and
                                // reported as (false, false), the same as a rejected submittal.
                                LogUtils.e(TAG, "", err);
                                listener.onPurchaseSubmittalFinished(false, false, purchaseToken);
                            }
                        } else {
                            listener.onPurchaseSubmittalFinished(false, false, purchaseToken);
                        }
                    }
                });
        GPCServiceRequest request = builder.build();

        ModulesManager.serviceFactory().getServiceCall().call(request);
    }

    /**
     * Shared by the three store submit paths: success gives REQUEST_ACK and every other outcome
     * gives a null delivery state, with the same purchase and the constant 30 passed in every
     * branch. Unlike FinishListenerWrapper, the gateway's error code is never passed to the
     * listener.
     */
    public void sendPost(String path, HashMap<String, String> parameters, HashMap<String, String> body,
                          final GPCPaymentClientPurchase purchase, final SubmittalFinishedListener listener)
    {
        GPCServiceRequest.Builder builder = new GPCServiceRequestAGBuilder(path)
                .heads(headersDelegate.getHeaders())
                .body(body)
                .parameters(parameters)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException e, String o, GPCServiceRequest.ResponseExtraData extraData) {
                        // Transport errors, a null body and an empty body all fall through to the
                        // failure callback without parsing.
                        if (!e.isOccurred() && o != null && !"".equals(o)) {
                            try {
                                GPCGeneralResponse response = GPCGeneralResponse.generator(o);
                                if (response.isSuccess()) {
                                    listener.onPurchaseSubmittalFinished(true, GPCPaymentDeliveryState.REQUEST_ACK, purchase, 30);
                                } else {
                                    listener.onPurchaseSubmittalFinished(false, null, purchase, 30);
                                }
                            } catch (Exception err) {
                                LogUtils.e(TAG, "", err);
                                listener.onPurchaseSubmittalFinished(false, null, purchase, 30);
                            }
                        } else {
                            listener.onPurchaseSubmittalFinished(false, null, purchase, 30);
                        }
                    }
                });
        GPCServiceRequest request = builder.build();

        ModulesManager.serviceFactory().getServiceCall().call(request);
    }

    /**
     * GET counterpart of sendPost: it sends no body, and its callback handling is identical.
     */
    public void sendGet(
            String path, HashMap<String, String> parameters, final GPCPaymentClientPurchase purchase,
            final SubmittalFinishedListener listener)
    {
        GPCServiceRequest.Builder builder = new GPCServiceRequestAGBuilder(path)
                .heads(headersDelegate.getHeaders())
                .parameters(parameters)
                .method(GPCServiceRequest.RequestMethod.GET)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException e, String o, GPCServiceRequest.ResponseExtraData extraData) {
                        if (!e.isOccurred() && o != null && !"".equals(o)) {
                            try {
                                GPCGeneralResponse response = GPCGeneralResponse.generator(o);
                                if (response.isSuccess()) {
                                    listener.onPurchaseSubmittalFinished(true, GPCPaymentDeliveryState.REQUEST_ACK, purchase, 30);
                                } else {
                                    listener.onPurchaseSubmittalFinished(false, null, purchase, 30);
                                }
                            } catch (Exception err) {
                                LogUtils.e(TAG, "", err);
                                listener.onPurchaseSubmittalFinished(false, null, purchase, 30);
                            }
                        } else {
                            listener.onPurchaseSubmittalFinished(false, null, purchase, 30);
                        }
                    }
                });
        GPCServiceRequest request = builder.build();

        ModulesManager.serviceFactory().getServiceCall().call(request);
    }
}
