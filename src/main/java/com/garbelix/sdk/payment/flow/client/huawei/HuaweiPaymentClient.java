/*
 * Adapts the Huawei IAP client to the SDK's generic payment-client interface. init checks the
 * purchase environment and records readiness in initState. purchaseFlow requests a purchase
 * intent, launches its resolution screen and records a pending entry per SKU, which
 * onActivityResult later looks up to report the outcome. The owned-purchase and product-detail
 * queries each run a consumable lookup and then a subscription lookup in sequence and merge the
 * two results. Failures from the Huawei task APIs are turned into numeric codes by
 * handleIapException, which may also start a login or agreement screen.
 */
package com.garbelix.sdk.payment.flow.client.huawei;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.bean.GPCPaymentParams;
import com.garbelix.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.util.LogUtils;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each instance is bound to one Activity, and the IapClient, initState and pending purchases all
 * live on that instance. Replacing the instance therefore drops that state, and init must run
 * again before purchases or queries.
 */
public class HuaweiPaymentClient implements IGPCPaymentClient {
    public static final String TAG                 = "HuaweiPaymentClient";
    /**
     * These request codes are passed to startResolutionForResult and matched again in
     * onActivityResult. The plain LOGIN and AGREEMENT codes are only logged there. The INIT_
     * variants report back to the stored initListener, and PURCHASE delivers the purchase outcome.
     */
    public static final int    REQUEST_CODE_PURCHASE       = 19005;
    public static final int    REQUEST_CODE_LOGIN          = 19006;
    public static final int    REQUEST_CODE_INIT_LOGIN     = 19007;
    public static final int    REQUEST_CODE_AGREEMENT        = 19008;
    public static final int    REQUEST_CODE_INIT_AGREEMENT     = 19009;
    /**
     * isAvailable returns this flag as is and ignores its arguments. Nothing in this class assigns
     * it.
     */
    public static boolean availabe = true;
    /**
     * Shared cache used by getInstance. destroy clears it only when releaseOnDestroy is set.
     */
    public static HuaweiPaymentClient instance;
    public Activity activity;
    public IapClient client;
    /**
     * queryPurchases and querySkuDetails proceed only when this is 3. init sets 3 even when the
     * user is not logged in or has not accepted the agreement.
     */
    public int initState = 1;// not initialized/initializing/ready/failed : 1/2/3/-1
    /**
     * Holds the purchase started most recently. onActivityResult falls back to it when data is
     * null or when the returned SKU is not a key in pendingPurchases.
     */
    public PendingPurchase pendingPurchase;
    // whether init starts the login/agreement resolution when the user is not logged in or has not accepted the agreement
    public static boolean resolveOnLogin = false;
    /**
     * When false, destroy keeps the cached instance, so getInstance with the same Activity returns
     * it again with its state intact.
     */
    public static boolean releaseOnDestroy = false;
    /**
     * lastStatus and lastApiException are set only on init's failure path. They are static, so
     * they outlive any single instance.
     */
    public static Status lastStatus;
    public static IapApiException lastApiException;
    /**
     * Entries are keyed by SKU and removed when a purchase result for that SKU arrives. Starting a
     * second purchase of the same SKU before a result comes back overwrites the first entry.
     */
    public Map<String, PendingPurchase> pendingPurchases = new HashMap<>();
    /**
     * These codes are sent to listeners as decimal strings through
     * GPCException.exception(code+""). ERROR_NOT_READY is used whenever initState is not 3.
     */
    public static final int ERROR_INIT_FAILED      = 999998;
    public static final int ERROR_NOT_READY        = 999997;
    public static final int ERROR_UNKNOWN          = 999999;
    /**
     * Compared against the return codes of IAP results and of the intents returned to
     * onActivityResult.
     */
    public static final int CODE_SUCCESS           = 0;
    /**
     * Kept so that onActivityResult can finish init after an INIT_LOGIN or INIT_AGREEMENT
     * resolution screen returns.
     */
    public PaymentClientInitializeListener initListener;

    public HuaweiPaymentClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Activities are compared by reference. For example, a recreated Activity after a
     * configuration change gets a fresh instance with initState 1 and no client.
     */
    public static HuaweiPaymentClient getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new HuaweiPaymentClient(activity);
        }
        return instance;
    }

    @Override
    public void destroy() {
        // With the flag off, this only skips the cleanup. The instance and its pending purchases
        // stay reachable through the static field.
        if(releaseOnDestroy){
            LogUtils.i(TAG, "destroy");
            instance = null;
        }
    }

    /**
     * Starts an asynchronous environment check and stores the listener for later resolution
     * results. The listener is told about the outcome from the task callbacks, not before this
     * method returns.
     */
    @Override
    public void init(final PaymentClientInitializeListener listener) {
        LogUtils.d(TAG, "init");
        // Setting 2 before the async call makes queries issued meanwhile fail with ERROR_NOT_READY
        // instead of using a client that is not yet ready.
        initState = 2;
        initListener = listener;
        try {
            // The client is created only here. purchaseFlow, consume and the query helpers all
            // dereference it, so init must come first.
            client = Iap.getIapClient(activity);
            Task<IsEnvReadyResult> task = client.isEnvReady();
            task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
                @Override
                public void onSuccess(IsEnvReadyResult result) {
                    LogUtils.i(TAG,"isEnvReady, success");
                    LogUtils.i(TAG, "init success");
                    LogUtils.i(TAG, "getCountry:" + result.getCountry());
                    LogUtils.i(TAG, "getCarrierId:" + result.getCarrierId());
                    LogUtils.i(TAG, "getReturnCode:" + result.getReturnCode());
                    initState =3;
                    listener.onInitialized(GPCException.noneException());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    LogUtils.e(TAG, "isEnvReady, failed", e);
                    if (e instanceof IapApiException) {
                        IapApiException iapApiException = (IapApiException) e;
                        lastApiException = iapApiException;
                        lastStatus = iapApiException.getStatus();
                        // A user who is not logged in still counts as ready, and the listener
                        // hears success right away. If resolveOnLogin is true, a login screen is
                        // also started, and its result reaches the same listener again through
                        // onActivityResult with REQUEST_CODE_INIT_LOGIN.
                        if (iapApiException.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                            LogUtils.i(TAG, "user not login");
                            if (resolveOnLogin) {
                                resolveStatus(iapApiException.getStatus(), REQUEST_CODE_INIT_LOGIN);
                            }
                            initState =3;
                            listener.onInitialized(GPCException.noneException());
                        } else if (iapApiException.getStatusCode() == OrderStatusCode.ORDER_NOT_ACCEPT_AGREEMENT) {
                            LogUtils.i(TAG, "user not accept agreement");
                            if (resolveOnLogin) {
                                resolveStatus(iapApiException.getStatus(), REQUEST_CODE_INIT_AGREEMENT);
                            }
                            initState =3;
                            listener.onInitialized(GPCException.noneException());
                        } else {
                            initState = -1;
                            // handleException logs the status and returns it as the error code.
                            // For the not-logged-in and not-accepted-agreement statuses it would
                            // also launch a resolution screen, but both are handled above.
                            int statusCode = handleException(e);
                            listener.onInitialized(GPCException.exception(statusCode+""));
                        }
                    } else if (e instanceof ApiException) {
                        ApiException apiException = (ApiException) e;
                        int statusCode = apiException.getStatusCode();
                        String errMsg = apiException.getStatusMessage();
                        lastStatus = new Status(statusCode);
                        initState = -1;
                        listener.onInitialized(GPCException.exception(statusCode+"").suggestion(errMsg));
                    } else {
                        initState = -1;
                        listener.onInitialized(GPCException.exception(ERROR_UNKNOWN+"").suggestion(e.getLocalizedMessage()));
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG,"init failed", e);
            initState = -1;
            listener.onInitialized(GPCException.exception(ERROR_INIT_FAILED+""));
        }
    }

    /**
     * Always true while availabe is true, whatever purchase type or init result is passed.
     */
    @Override
    public boolean isAvailable(String purchaseType,boolean initSuccess) {
        if(availabe){
            LogUtils.i(TAG, "hasResolution");
            return true;
        }
        return false;
    }

    /**
     * Returning true tells the caller this request code was handled here. Returning false lets
     * other handlers try it.
     */
    @Override
    public boolean onActivityResult(int requestCode,int resultCode, Intent data) {
        LogUtils.i(TAG, "requestCode:" + requestCode);
        if (requestCode == REQUEST_CODE_PURCHASE) {
            // With no intent, the SKU cannot be read, so the most recently started purchase's
            // listener receives the error.
            if (data == null) {
                LogUtils.e(TAG, "onActivityResult REQ_CODE_BUY data is null！");
                pendingPurchase.listener.onPurchased(GPCException.exception(ERROR_UNKNOWN+""),null);
                return true;
            }
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
            LogUtils.i(TAG, "onActivityResult purchaseResultInfo.getReturnCode():" + purchaseResultInfo.getReturnCode());
            // This first purchase object is built without a type only to read the SKU for the
            // lookup below.
            GPCPaymentClientPurchase purchase = new GPCPaymentClientPurchase(null, purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature());
            LogUtils.i(TAG, "onActivityResult REQ_CODE_BUY:" + purchase.getSku());
            // Example: purchases are pending for "gold" and "gem". A result for "gem" removes the
            // "gem" entry and uses its listener. A result for an SKU not in the map uses the
            // last-started purchase's listener and leaves the map unchanged.
            PendingPurchase pendingPurchase = this.pendingPurchase;
            if(!pendingPurchases.containsKey(purchase.getSku())) {
                LogUtils.w(TAG, "onActivityResult REQ_CODE_BUY not contain listener. sku:" + purchase.getSku());
            }else{
                pendingPurchase = pendingPurchases.remove(purchase.getSku());
            }
            PaymentClientPurchasedListener listener = pendingPurchase.listener;
            // Rebuilt with the stored purchase type so listeners receive "inapp" or "subs" along
            // with the data and its signature.
            GPCPaymentClientPurchase clientPurchase = new GPCPaymentClientPurchase(pendingPurchase.purchaseType, purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature());
            switch (purchaseResultInfo.getReturnCode()) {
                case CODE_SUCCESS:
                    List<GPCPaymentClientPurchase> clientPurchases = new ArrayList<>();
                    clientPurchases.add(clientPurchase);
                    listener.onPurchased(GPCException.noneException(), clientPurchases);
                    break;
                // Failed, default and already-owned results are all reported as outer code "-5"
                // PRODUCT_OWNED, with the raw return code as the inner exception. The parsed
                // purchase is still passed in the list.
                case OrderStatusCode.ORDER_STATE_FAILED:
                case OrderStatusCode.ORDER_STATE_DEFAULT_CODE:
                case OrderStatusCode.ORDER_PRODUCT_OWNED:
                    List<GPCPaymentClientPurchase> clientPurchases1 = new ArrayList<>();
                    clientPurchases1.add(clientPurchase);
                    listener.onPurchased(GPCException.exception("-5","", "PRODUCT_OWNED",GPCException.exception( purchaseResultInfo.getReturnCode()+"")), clientPurchases1);
                    break;
                // A cancelled purchase becomes "-3" USER_CANCELED with no purchase list.
                case OrderStatusCode.ORDER_STATE_CANCEL:
                    listener.onPurchased(GPCException.exception("-3","USER_CANCELED"), null);
                    break;
                // Any other return code is passed through unchanged, with no purchases.
                default:
                    listener.onPurchased(GPCException.exception(purchaseResultInfo.getReturnCode()+""),null);
                    break;
            }
            return true;
        } else if (requestCode == REQUEST_CODE_LOGIN || requestCode ==REQUEST_CODE_AGREEMENT) {
            // The helper's code is used only when data is null. Otherwise the "returnCode" extra
            // replaces it, defaulting to -1 when the extra is absent.
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            if(data!=null){
                returnCode = data.getIntExtra("returnCode",-1);
            }
            LogUtils.i(TAG, "returnCode:" + returnCode);
            if (returnCode == CODE_SUCCESS) {
                LogUtils.i(TAG, "login success.");
            } else {
                LogUtils.i(TAG, "login failed." + returnCode);
            }
            return true;

        }else if (requestCode == REQUEST_CODE_INIT_LOGIN) {
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            if(data!=null){
                returnCode = data.getIntExtra("returnCode",-1);
            }
            LogUtils.i(TAG, "returnCode:" + returnCode);
            if(this.initListener==null){
                LogUtils.w(TAG,"initListener is null.");
                return true;
            }
            if (returnCode == CODE_SUCCESS) {
                initState =3;
                this.initListener.onInitialized(GPCException.noneException());
            } else {
                initState = -1;
                this.initListener.onInitialized(GPCException.exception(
                        "120311",
                        "",
                        "10",
                        GPCException.exception(returnCode+"")));
            }
            return true;
        } else if (requestCode ==REQUEST_CODE_INIT_AGREEMENT) {
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            if(data!=null){
                returnCode = data.getIntExtra("returnCode",-1);
            }
            LogUtils.i(TAG, "returnCode:" + returnCode);
            if(this.initListener==null){
                LogUtils.w(TAG,"initListener is null.");
                return true;
            }
            if(returnCode == CODE_SUCCESS ){
                initState =3;
                this.initListener.onInitialized(GPCException.noneException());
            }else{
                initState = -1;
                this.initListener.onInitialized(GPCException.exception(
                        OrderStatusCode.ORDER_NOT_ACCEPT_AGREEMENT+"",
                        "",
                        "10",
                        GPCException.exception(returnCode+"")));
            }
            return true;
        }
        // Request codes that belong to other components are left for their own handlers.
        return false;
    }


    /**
     * Maps the purchase type to an IAP price type and requests a purchase intent. On success it
     * launches the payment screen and records a PendingPurchase. Errors before the launch are
     * reported to the listener straight away; the final outcome arrives later through
     * onActivityResult.
     */
    @Override
    public void purchaseFlow(final String skuId, final String purchaseType, final String uniqueTransactionId, final String developerPurchaseIdentifier, GPCPaymentParams billingFlowParams, final PaymentClientPurchasedListener listener) {
        LogUtils.i(TAG, "purchaseFlow:" + skuId);
        // Any purchase type other than "inapp" or "subs" is logged, and the request is still sent
        // with price type 0.
        int type = 0;
        if ("inapp".equals(purchaseType)) {
            type = IapClient.PriceType.IN_APP_CONSUMABLE;
        }else if( "subs".equals(purchaseType)){
            type = IapClient.PriceType.IN_APP_SUBSCRIPTION;
        }else{
            LogUtils.e(TAG,"Error purchaseFlowType:"+purchaseType);
        }
        PurchaseIntentReq req = createPurchaseIntentReq(type, skuId,developerPurchaseIdentifier);
        // Uses the client created by init.
        Task<PurchaseIntentResult> task = client.createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                LogUtils.i(TAG,"createPurchaseIntent, success");
                if (result == null) {
                    LogUtils.e(TAG, "result is null");
                    listener.onPurchased(GPCException.exception(ERROR_UNKNOWN+""),null);
                    return;
                }
                Status status = result.getStatus();
                if (status == null) {
                    LogUtils.e(TAG, "status is null");
                    listener.onPurchased(GPCException.exception(ERROR_UNKNOWN+""),null);
                    return;
                }
                // A nonzero return code ends the flow with that code, before the status code is
                // examined.
                if(result.getReturnCode()!=CODE_SUCCESS) {
                    LogUtils.e(TAG, "purchaseFlow error:" + result.getReturnCode() + ",msg:" + result.getErrMsg());
                    listener.onPurchased(GPCException.exception(result.getReturnCode()+""),null);
                    return;
                }
                // 未登录HMS（60050）或未同意协议（60055）时，引导用户去处理。
                if (OrderStatusCode.ORDER_HWID_NOT_LOGIN ==status.getStatusCode()) {
                    LogUtils.i(TAG, "user not login");
                    resolveStatus(status,REQUEST_CODE_LOGIN);
                }else if (OrderStatusCode.ORDER_NOT_ACCEPT_AGREEMENT ==status.getStatusCode()){
                    LogUtils.i(TAG, "user not accept agreement");
                    resolveStatus(status,REQUEST_CODE_AGREEMENT);
                }
                LogUtils.i(TAG, "purchaseFlow status.getStatusCode():" + status.getStatusCode());
                // A nonzero status fails the listener and ends the flow.
                if(status.getStatusCode()!= CODE_SUCCESS){
                    resolveStatus(status,REQUEST_CODE_PURCHASE);
                    listener.onPurchased(GPCException.exception(ERROR_UNKNOWN+""),null);
                    return;
                }
                try {
                    // If launching throws, the exception is only logged and no pending entry is
                    // recorded.
                    status.startResolutionForResult(activity, REQUEST_CODE_PURCHASE);
                    // Only listener and purchaseType are read back in this class; the other fields
                    // travel with the entry.
                    PendingPurchase pendingPurchase = new PendingPurchase();
                    pendingPurchase.sourceId = uniqueTransactionId;
                    pendingPurchase.productId = skuId;
                    pendingPurchase.listener = listener;
                    pendingPurchase.developerPayload = developerPurchaseIdentifier;
                    pendingPurchase.purchaseType = purchaseType;
                    pendingPurchases.put(skuId,pendingPurchase);
                    // The same entry is also stored as the fallback that onActivityResult uses
                    // when the SKU lookup misses.
                    HuaweiPaymentClient.this.pendingPurchase = pendingPurchase;
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.e(TAG,"createPurchaseIntent, fail");
                int statusCode = handleException(e);
                listener.onPurchased(GPCException.exception(statusCode+""),null);
            }
        });
    }

    /**
     * One record per launched purchase, stored by SKU in pendingPurchases until its activity
     * result arrives.
     */
    public static class PendingPurchase{
        public String sourceId;
        public String productId;
        public PaymentClientPurchasedListener listener;
        public String developerPayload;
        public String purchaseType;
    }

    /**
     * Builds the purchase-intent request. The developer payload is the caller's
     * developerPurchaseIdentifier.
     */
    public static PurchaseIntentReq createPurchaseIntentReq(int type, String productId,String developerPayload) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setPriceType(type);
        req.setProductId(productId);
        req.setDeveloperPayload(developerPayload);
        return req;
    }

    /**
     * Runs the consumable query, then the subscription query from inside its callback, and merges
     * the two lists. Any purchases at all mean success, even if one query failed. Example:
     * consumables fail and subscriptions return 2 items, so the listener gets success with those
     * 2.
     */
    @Override
    public void queryPurchases(final PaymentClientQueryPurchasesListener listener) {
        LogUtils.d(TAG, "queryPurchases");
        // Only the ready state (3) passes. States 1, 2 and -1 all get ERROR_NOT_READY.
        if (3 != initState) {
            LogUtils.w(TAG, "not ready.initState:"+initState);
            listener.onQueryPurchasesFinished(GPCException.exception(ERROR_NOT_READY+""), null);
            return;
        }
        // The accumulator is declared final so both nested callbacks can append to the same list.
        final List<GPCPaymentClientPurchase> clientPurchases = new ArrayList<>();
        queryOwnedPurchases(IapClient.PriceType.IN_APP_CONSUMABLE, new PaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(final GPCException e, List<GPCPaymentClientPurchase> purchases) {
                if (purchases != null) {
                    clientPurchases.addAll(purchases);
                }
                queryOwnedPurchases(IapClient.PriceType.IN_APP_SUBSCRIPTION, new PaymentClientQueryPurchasesListener() {
                    @Override
                    public void onQueryPurchasesFinished(GPCException e2, List<GPCPaymentClientPurchase> purchases2) {
                        if (purchases2 != null) {
                            clientPurchases.addAll(purchases2);
                        }
                        if(clientPurchases.size()>0){
                            listener.onQueryPurchasesFinished(GPCException.noneException(), clientPurchases);
                        }else if(e.isOccurred()){
                            listener.onQueryPurchasesFinished(e, null);
                        }else{
                            listener.onQueryPurchasesFinished(e2, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Follows the same two-step pattern as queryPurchases, sending the in-app SKU list with the
     * consumable price type and the subscription list with the subscription type.
     */
    @Override
    public void querySkuDetails(final List<String> skusInappList, final List<String> skusSubsList, final PaymentClientQuerySkuDetailsResponseListener listener) {
        LogUtils.d(TAG, "querySkuDetails");
        if (3 != initState) {
            LogUtils.w(TAG, "not ready.initState:"+initState);
            listener.onSkuDetailsResponse(GPCException.exception(ERROR_NOT_READY+""), null);
            return;
        }
        final List<GPCPaymentClientSkuDetails> allDetails = new ArrayList<>();
        querySkuDetailsInternal(IapClient.PriceType.IN_APP_CONSUMABLE, skusInappList, new PaymentClientQuerySkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final GPCException e, List<GPCPaymentClientSkuDetails> skuDetails) {
                if (skuDetails != null) {
                    allDetails.addAll(skuDetails);
                }
                querySkuDetailsInternal(IapClient.PriceType.IN_APP_SUBSCRIPTION, skusSubsList, new PaymentClientQuerySkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(GPCException e2, List<GPCPaymentClientSkuDetails> skuDetails2) {
                        if (skuDetails2 != null) {
                            allDetails.addAll(skuDetails2);
                        }
                        // Details from either query mean success, and an error from the other
                        // query is dropped.
                        if(allDetails.size()>0){
                            listener.onSkuDetailsResponse(GPCException.noneException(), allDetails);
                        }else if(e.isOccurred()){
                            listener.onSkuDetailsResponse(e, null);
                        }else{
                            listener.onSkuDetailsResponse(e2, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports success at once without contacting IAP. This client does its server-side finishing
     * of purchases through consume.
     */
    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase,String uniqueTransactionId,final PaymentClientAcknowledgePurchaseListener listener){
        listener.onAcknowledgeFinished(GPCException.noneException());
    }

    /**
     * Consumes using the purchase token and sends uniqueTransactionId as the developer challenge.
     * The same purchase object is returned to the listener on every path.
     */
    @Override
    public void consume(GPCPaymentClientPurchase client, String uniqueTransactionId, final PaymentClientConsumePurchaseListener listener) {
        LogUtils.i(TAG, "consume");
        final GPCPaymentClientPurchase purchase = client;
        String purchaseToken = purchase.getToken();
        ConsumeOwnedPurchaseReq req = createConsumeReq(purchaseToken,uniqueTransactionId);
        final PaymentClientConsumePurchaseListener clientListener = listener;
        Task<ConsumeOwnedPurchaseResult> task = this.client.consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                LogUtils.i(TAG,"consumeOwnedPurchase success");
                if (result == null) {
                    LogUtils.w(TAG, "consume onSuccess, but result is null!");
                }
                // A nonzero return code is reported as the error code, together with the unchanged
                // purchase.
                if(result.getReturnCode()!=CODE_SUCCESS){
                    LogUtils.w(TAG, "consume error:" + result.getReturnCode() + ",msg:" + result.getErrMsg());
                    clientListener.onConsumeFinished(GPCException.exception(result.getReturnCode()+""), purchase);
                    return;
                }
                clientListener.onConsumeFinished(GPCException.noneException(), purchase);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // handleException may also launch a login or agreement screen before the error is
                // reported.
                int statusCode = handleException(e);
                clientListener.onConsumeFinished(GPCException.exception(statusCode+""), purchase);
            }
        });
    }

    /**
     * Collects every owned purchase of one price type across result pages. A single list is
     * created per call and filled by each page's callback, and the listener is called once with
     * the full list or an error.
     */
    public void queryOwnedPurchases(final int type,  final PaymentClientQueryPurchasesListener listener) {
        final List<GPCPaymentClientPurchase> clientPurchases = new ArrayList<>();
        obtainOwnedPurchases(type, null, new IapApiCallback<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult ownedPurchasesResult) {
                // A null result or null data lists count as no purchases, not as an error.
                if (ownedPurchasesResult == null) {
                    LogUtils.w(TAG, "queryPurchases onSuccess, but result is null!");
                    listener.onQueryPurchasesFinished(GPCException.noneException(), null);
                    return;
                }
                // A nonzero return code is reported to the listener with no purchases.
                if (ownedPurchasesResult.getReturnCode()!=CODE_SUCCESS) {
                    LogUtils.e(TAG, "queryPurchases error:" + ownedPurchasesResult.getReturnCode() + ",msg:" + ownedPurchasesResult.getErrMsg());
                    listener.onQueryPurchasesFinished(GPCException.exception(ownedPurchasesResult.getReturnCode()+""), null);
                    return;
                }
                if (ownedPurchasesResult.getInAppPurchaseDataList() == null ||
                        ownedPurchasesResult.getInAppSignature() == null) {
                    LogUtils.w(TAG, "queryPurchases onSuccess, but getInAppPurchaseDataList is null!");
                    listener.onQueryPurchasesFinished(GPCException.noneException(), null);
                    return;
                }
                List<String> purchasesOwned = ownedPurchasesResult.getInAppPurchaseDataList();
                List<String> purchasesSiglis = ownedPurchasesResult.getInAppSignature();
                List<String> purchasesItemId = ownedPurchasesResult.getItemList();
                // The data, signature and item lists are read by the same index. Entry i of each
                // describes one purchase.
                for (int i = 0; i < purchasesOwned.size(); i++) {
                    String inAppPurchaseData = purchasesOwned.get(i);
                    String inAppPurchaseDataSignature = purchasesSiglis.get(i);
                    String itemId = purchasesItemId.get(i);
                    LogUtils.i(TAG, "Purchases itemId:" + itemId);
                    // The price type is mapped back to the SDK's type string. An unexpected type
                    // is logged and still labelled "inapp".
                    String realType = "inapp";
                    if(IapClient.PriceType.IN_APP_SUBSCRIPTION == type){
                        realType = "subs";
                    }else if(IapClient.PriceType.IN_APP_CONSUMABLE != type){
                        LogUtils.e(TAG,"Error Type:"+type);
                    }
                    GPCPaymentClientPurchase clientPurchase = new GPCPaymentClientPurchase(realType,inAppPurchaseData, inAppPurchaseDataSignature);
                    clientPurchases.add(clientPurchase);
                }

                String continuationToken = ownedPurchasesResult.getContinuationToken();
                if (!TextUtils.isEmpty(continuationToken)) {
                    // More purchases remain; load them with the continuation token.
                    LogUtils.d(TAG, "queryPurchases ContinuationToken is not null!");
                    // Passing this reuses the same anonymous callback, so the next page appends to
                    // the same list. Example: page one has 3 purchases and a token, page two has 2
                    // and none, so the listener gets 5. A failure on a later page reports only the
                    // error, and earlier pages are discarded.
                    obtainOwnedPurchases(type, continuationToken, this);
                } else {
                    LogUtils.d(TAG, "queryPurchases finish!");
                    listener.onQueryPurchasesFinished(GPCException.noneException(), clientPurchases);
                }
            }

            @Override
            public void onFail(Exception e) {
                // Any page failure is converted by handleException and reported without a purchase
                // list.
                int statusCode = handleException(e);
                listener.onQueryPurchasesFinished(GPCException.exception(statusCode+""), null);
            }
        });
    }

    /**
     * Adapts the Task success and failure listeners to IapApiCallback. A null continuation token
     * asks for the first page.
     */
    public void obtainOwnedPurchases(final int type, final String continuationToken, final IapApiCallback<OwnedPurchasesResult> callback) {
        OwnedPurchasesReq req = createOwnedPurchasesReq(type, continuationToken);
        Task<OwnedPurchasesResult> task = client.obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                LogUtils.i(TAG,"obtainOwnedPurchases, success");
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.e(TAG,"obtainOwnedPurchases, fail", e);
                callback.onFail(e);
            }
        });
    }

    /**
     * Wraps the price type and continuation token into the owned-purchases request.
     */
    public OwnedPurchasesReq createOwnedPurchasesReq(int type, String continuationToken) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(type);
        req.setContinuationToken(continuationToken);
        return req;
    }

    /**
     * The developer challenge carries the caller's transaction id, as passed in by consume.
     */
    public final ConsumeOwnedPurchaseReq createConsumeReq(String purchaseToken,String developerChallenge) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        req.setDeveloperChallenge(developerChallenge);
        return req;
    }

    /**
     * Sends one product-info request for the whole SKU list and converts each returned
     * ProductInfo. Unlike the owned-purchase query, there is no paging.
     */
    public final void querySkuDetailsInternal(final int type, List<String> skuList, final PaymentClientQuerySkuDetailsResponseListener listener) {
        obtainProductInfo(type, skuList, new IapApiCallback<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // A null result or a null product list is reported as success with no details. A
                // nonzero return code is reported as that code.
                if (result == null) {
                    LogUtils.w(TAG, "querySkuDetails onSuccess, but result is null!");
                    listener.onSkuDetailsResponse(GPCException.noneException(), null);
                    return;
                }
                if(result.getReturnCode()!=CODE_SUCCESS) {
                    LogUtils.e(TAG, "querySkuDetails error:" + result.getReturnCode() + ",msg:" + result.getErrMsg());
                    listener.onSkuDetailsResponse(GPCException.exception(result.getReturnCode()+""), null);
                    return;
                }
                if (result.getProductInfoList() == null) {
                    LogUtils.w(TAG, "querySkuDetails onSuccess, but getProductInfoList is null!");
                    listener.onSkuDetailsResponse(GPCException.noneException(), null);
                    return;
                }
                Iterator<ProductInfo> productInfoIterator = result.getProductInfoList().iterator();
                List<GPCPaymentClientSkuDetails> clientSkuDetails = new ArrayList<>();
                while (productInfoIterator.hasNext()) {
                    ProductInfo productInfo = productInfoIterator.next();
                    // The type label is taken from the requested price type, not from the product.
                    // An unexpected type is logged and labelled "inapp".
                    String realType = "inapp";
                    if(IapClient.PriceType.IN_APP_SUBSCRIPTION == type){
                        realType = "subs";
                    }else if(IapClient.PriceType.IN_APP_CONSUMABLE != type){
                        LogUtils.e(TAG,"Error Type:"+type);
                    }
                    clientSkuDetails.add(new GPCPaymentClientSkuDetails(realType, productInfo));
                }
                listener.onSkuDetailsResponse(GPCException.noneException(), clientSkuDetails);
            }

            @Override
            public void onFail(Exception e) {
                int statusCode = handleException(e);
                listener.onSkuDetailsResponse(GPCException.exception(statusCode+""), null);
            }
        });
    }

    /**
     * Adapts the Task success and failure listeners to IapApiCallback for a product-info request.
     */
    public void obtainProductInfo(final int type, final List<String> skuList, final IapApiCallback<ProductInfoResult> callback) {
        ProductInfoReq req = createProductInfoReq(type, skuList);
        Task<ProductInfoResult> task = client.obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                LogUtils.i(TAG,"obtainProductInfo, success");
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.e(TAG,"obtainProductInfo, fail");
                callback.onFail(e);
            }
        });
    }

    /**
     * Pairs the price type with the SKU list sent to IAP.
     */
    public final ProductInfoReq createProductInfoReq(int type, List<String> skuList) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(type);
        req.setProductIds(skuList);
        return req;
    }

    /**
     * Supplies this instance's Activity, so any resolution screen opens there.
     */
    public int handleException(Exception e) {
        return handleIapException(activity,e);
    }

    /**
     * Logs the status and returns it as a code. For the not-logged-in and not-accepted-agreement
     * statuses it also launches the resolution screen under REQUEST_CODE_LOGIN or
     * REQUEST_CODE_AGREEMENT. Those results are only logged in onActivityResult.
     */
    public static int handleIapException(Activity activity,Exception e) {

        if (e instanceof IapApiException) {
            IapApiException iapApiException = (IapApiException) e;
            LogUtils.e(TAG, " exceptionHandle returnCode: " + iapApiException.getStatusCode());
            switch (iapApiException.getStatusCode()) {
                case OrderStatusCode.ORDER_STATE_CANCEL:
                    LogUtils.e(TAG, "Order has been canceled!");
                    break;
                case OrderStatusCode.ORDER_STATE_FAILED:
                    LogUtils.e(TAG, "ORDER_STATE_FAILED!");
                    break;
                case OrderStatusCode.ORDER_STATE_DEFAULT_CODE:
                    LogUtils.e(TAG, "ORDER_STATE_DEFAULT_CODE!");
                    break;
                case OrderStatusCode.ORDER_STATE_PARAM_ERROR:
                    LogUtils.e(TAG, "Order state param error!");
                    break;
                case OrderStatusCode.ORDER_STATE_NET_ERROR:
                    LogUtils.e(TAG, "Order state net error!");
                    break;
                case OrderStatusCode.ORDER_VR_UNINSTALL_ERROR:
                    LogUtils.e(TAG, "Order vr uninstall error!");
                    break;
                case OrderStatusCode.ORDER_PRODUCT_OWNED:
                    LogUtils.e(TAG, "Product already owned error!");
                    break;
                case OrderStatusCode.ORDER_PRODUCT_NOT_OWNED:
                    LogUtils.e(TAG, "Product not owned error!");
                    break;
                case OrderStatusCode.ORDER_PRODUCT_CONSUMED:
                    LogUtils.e(TAG, "Product consumed error!");
                    break;
                case OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED:
                    LogUtils.e(TAG, "Order account area not supported error!");
                    break;
                case OrderStatusCode.ORDER_HWID_NOT_LOGIN:
                    LogUtils.e(TAG, "ORDER_HWID_NOT_LOGIN!");
                    startStatusResolution(activity, iapApiException.getStatus(), REQUEST_CODE_LOGIN);
                    break;
                case OrderStatusCode.ORDER_NOT_ACCEPT_AGREEMENT:
                    LogUtils.e(TAG, "ORDER_NOT_ACCEPT_AGREEMENT!");
                    startStatusResolution(activity, iapApiException.getStatus(), REQUEST_CODE_AGREEMENT);
                    break;
                default:
                    LogUtils.e(TAG, "Order unknown error!");
                    break;
            }
            return iapApiException.getStatusCode();
        } else if (e instanceof ApiException) {
            LogUtils.e(TAG, "", e);
            return ((ApiException) e).getStatusCode();
        } else {
            LogUtils.e(TAG, "Unknown error!",e);
            return ERROR_UNKNOWN;
        }
    }

    /**
     * Instance form of startStatusResolution that uses this client's Activity.
     */
    public void resolveStatus(Status status, int requestCode){
        startStatusResolution(activity,status, requestCode);
    }

    /**
     * 通过status.hasResolution方法，判断status中是否带有intent；带有时启动该intent，结果通过当前Activity的onActivityResult回调。
     *
     * @param status 待处理的状态信息
     */
    public static void startStatusResolution(Activity activity, final Status status, final int code) {
        // A null status is logged and ignored, so no activity result will arrive for the code.
        if (status == null) {
            Log.e(TAG, "status is null");
            return;
        }
        // Only a status that carries a resolution intent launches a screen. Without one, nothing
        // is started and onActivityResult never sees the code.
        if (status.hasResolution()) {
            try {
                // The outcome arrives later in the Activity's onActivityResult under the given
                // code. A launch failure is only logged, and the caller is not told.
                status.startResolutionForResult(activity, code);
            } catch (Exception e) {
                LogUtils.e(TAG, "startResolutionForResult error", e);
            }
        } else {
            LogUtils.e(TAG, "startResolutionForResult intent is null");
        }
    }

    /**
     * obtainOwnedPurchases and obtainProductInfo pass each task's success result to onSuccess and
     * its exception to onFail.
     */
    public interface IapApiCallback<T> {
        void onSuccess(T result);

        void onFail(Exception e);
    }
}
