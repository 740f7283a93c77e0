/*
 * Wraps the Play Billing client in one shared instance that connects, loads product details,
 * launches purchases and settles them after a server check. initialize stores the activity and
 * user id and connects. Once the connection is ready, purchases the store already holds for both
 * in-app and subscription types are run back through handlePurchase. setAllShopIds sorts
 * '#'-joined product ids into in-app and subscription lists by id length and caches their
 * SkuDetails, which purchase needs before it can launch a flow. Every purchase goes through verify
 * on a worker thread that posts its signed data to a server, then is consumed or acknowledged and
 * reported to the stored callback.
 */
package com.bellebex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.syvitia.android.clashoflords2_pt.NetTool;
import com.syvitia.android.clashoflords2_pt.PreferencesUtils;
import com.syvitia.android.clashoflords2_pt.col;
import com.syvitia.android.clashoflords2_pt.payV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyBillingImpl implements PurchasesUpdatedListener{
    private static final String TAG = "MyBillingImpl";
    private Activity mActivity;
    private Context mContext;

    public static final String BASE64_PUBLIC_KEY="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4x9emwwlsuqXdJyh4DzqwRkz6kERzrvyl6B6WVAxYcDZpZxykrlIq+ZTUWo9SKajLvz3F/xRjvDQ2tvzX69J+7sr3Ez+b1mObXa1uaeRJ/NWLyAoQi7BJ3wK9CuYHdRo50TNu6QNWgFQIE9VBg5c81wHN+sw27k/499F7ytEgnSIPYGI/1m8rmykLl1VOB1fjIUPQfzyb+Z2xlt6j3M/MAeP7lTxZy3MKluoPB/ImRlltjFxnPabBygVcGBZzAvit0KCKzMgXpPGZTysb/7HlQN7IfVQnzEcfmCExYfH7xlqlcmGD3BPPz1GiwnuoPDFuzZagg8boVcWF6g4cF1rtQIDAQAB";
    /**
     * Default endpoint for in-app verification, used when the manifest has no "Pay.VerifyUrl"
     * meta-data.
     */
    public static final String SERVER_VERIFY_URL = "https://pay-gateway.billing-api.example/android/callback.php";

    /**
     * Shared instance. initialize must run on it before the other public methods, because
     * mContext, mActivity and mBillingClient stay null until then.
     */
    public static MyBillingImpl instance = new MyBillingImpl();
    public BillingClient mBillingClient;
    /**
     * User id sent with every verification request; when it is empty, the verify thread reloads it
     * from preferences under "coliggid".
     */
    public static String m_sIggid = "";
    /**
     * Set by each purchase call and read later by verify threads, so a newer purchase call
     * replaces the callback that earlier pending verifications will report to.
     */
    PurchaseCallBack mPurchaseCallBack;

    /**
     * Filled by querySkuDetailsAsync from both in-app and subscription queries; purchase can
     * launch only for ids present here.
     */
    public HashMap<String, SkuDetails> mSkusWithSkuDetails = new HashMap<String, SkuDetails>();
    /**
     * skus is cleared at the start of each setAllShopIds pass but subSkus is not;
     * mHasAlreadyShopInfo limits completed passes to one.
     */
    public ArrayList<String> skus = new ArrayList<String>();
    public ArrayList<String> subSkus = new ArrayList<String>();

    /**
     * Set only after a pass with a ready client, so a call made before the connection is ready can
     * be repeated.
     */
    private boolean mHasAlreadyShopInfo = false;
    private int mConnectedCount = 0;
    /**
     * mConnectedCount counts the first connect, disconnect retries and retries from setAllShopIds
     * together and is never reset, so after the third attempt startConnection returns without
     * connecting.
     */
    private final int mConnectedMaxCount = 3;

    public void initialize(Activity activity, String iggid)
    {
        Log.v(TAG, "initialize");
        // The activity is kept for launching billing flows and reading preferences; the
        // application context builds the client and reads manifest meta-data.
        mActivity = activity;
        mContext = activity.getApplicationContext();
        m_sIggid = iggid;
        startConnection();
    }

    //1.链接
    private void startConnection()
    {
        if(mConnectedCount >= mConnectedMaxCount)
            return;

        mConnectedCount++;

        if (mBillingClient == null) {
            // The client is built once and reused across reconnects; this instance is its
            // PurchasesUpdatedListener, so every flow's result arrives in onPurchasesUpdated.
            mBillingClient = BillingClient.newBuilder(mContext).setListener(this).enablePendingPurchases().build();
        }

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.v(TAG, "initialize onBillingSetupFinished " + "billingResult.getResponseCode() =" + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    // After a successful setup, purchases left from earlier sessions are scanned
                    // so unsettled ones get verified and settled.
                    queryPurchases();
                    querySubPurchases();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Retry the connection right away
                Log.v(TAG, "initialize onBillingServiceDisconnected");
                // The retry goes through the attempt counter again, so a fourth disconnect leaves
                // the client unconnected.
                startConnection();

            }
        });
    }

    //2.查询道具
    public void queryPurchases() {

        // Without a ready client this returns quietly; nothing is queued for later.
        if(mBillingClient == null || !mBillingClient.isReady())
            return;

        Log.v(TAG, "onPurchasesUpdated: " + "queryPurchases ");

        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // Every returned in-app purchase is verified and then consumed, with no
                        // check of its state first.
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                });
    }

    //2.查询道具
    public void querySubPurchases() {

        if(mBillingClient == null || !mBillingClient.isReady())
            return;

        // This local list shadows the field of the same name; productIds is a one-slot array so
        // the anonymous listener can append to it.
        final List<Purchase> subSkus = new ArrayList<>();
        final String[] productIds = {""};

        Log.v(TAG, "onPurchasesUpdated: " + "querySubPurchases ");

        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        for (Purchase purchase : purchases) {

                            subSkus.add(purchase);
                            // Builds a comma-terminated list from the first product id of each
                            // purchase, e.g. ids "vip_month" and "vip_year" give
                            // "vip_month,vip_year,".
                            productIds[0] += purchase.getProducts().get(0);
                            productIds[0] += ",";
                            // Acknowledged subscriptions are still named in the list but are not
                            // sent for verification again.
                            if(purchase.isAcknowledged())
                                continue;
                            handlePurchase(purchase);
                        }

                        if(!subSkus.isEmpty())
                        {
                            Log.v(TAG, "onPurchasesUpdated: " + "querySubPurchases3 " + "subSkus = " + productIds[0]);
                            // Passes the comma list to col.m_jniCallback only when at least one
                            // subscription was found.
                            col.m_jniCallback.onNoticeSubsGoodsInfo(productIds[0]);
                        }
                    }
                });


        if(!subSkus.isEmpty())
        {
            Log.v(TAG, "onPurchasesUpdated: " + "querySubPurchases " + "subSkus = " + productIds[0]);
            col.m_jniCallback.onNoticeSubsGoodsInfo(productIds[0]);
        }
    }

    public void setAllShopIds(String strShopIds)
    {
        if(mHasAlreadyShopInfo)
            return;

        Log.v(TAG, "setAllShopIds: " + "strShopIds =" + strShopIds);

        // Ids are split on '#'; an id longer than 7 characters goes to subSkus, others to skus.
        // E.g. "gold01#vip_month" puts "gold01" (6) in skus and "vip_month" (9) in subSkus, the
        // same length rule isSubscribeGoods uses on purchases. If the client is not ready, another
        // connection attempt is made and the flag stays false, so the caller must call again.
        if (mBillingClient.isReady()) {
            String[] ids = strShopIds.split("\\#");

            skus.clear();

            for (String s: ids
            ) {
                if(s.length() > 7)
                {
                    subSkus.add(s);
                }
                else {
                    skus.add(s);
                }
            }

            querySkuDetailsAsync(skus, BillingClient.SkuType.INAPP);

            querySkuDetailsAsync(subSkus, BillingClient.SkuType.SUBS);

            mHasAlreadyShopInfo = true;
        }
        else
        {
            startConnection();
        }
    }

    /**
     * Results are merged into mSkusWithSkuDetails keyed by sku, so the in-app and subscription
     * queries add to the same map; failures are only logged.
     */
    public void querySkuDetailsAsync(ArrayList<String> skus, String type)
    {
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skus).setType(type);

        mBillingClient.querySkuDetailsAsync(builder.build(),  new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();

                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.v(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                } else {
                    // The count check only logs. It compares the whole map, which can hold entries
                    // of both types, against the size of the in-app list.
                    int expectedSkuDetailsCount = MyBillingImpl.this.skus.size();
                    if (skuDetailsList == null) {
                        Log.v(TAG, "onSkuDetailsResponse: " +
                                "Expected " + expectedSkuDetailsCount + ", " +
                                "Found null SkuDetails. " +
                                "Check to see if the SKUs you requested are correctly published " +
                                "in the Google Play Console.");
                    } else {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            mSkusWithSkuDetails.put(skuDetails.getSku(), skuDetails);
                            Log.v(TAG, "SkuDetails = " + skuDetails.toString());
                        }

                        int actualSkuDetailsCount = mSkusWithSkuDetails.size();
                        if (actualSkuDetailsCount != expectedSkuDetailsCount) {
                            Log.v(TAG, "onSkuDetailsResponse: " +
                                    "Expected " + expectedSkuDetailsCount + ", " +
                                    "Found " + actualSkuDetailsCount + " SkuDetails. " +
                                    "Check to see if the SKUs you requested are correctly published " +
                                    "in the Google Play Console.");
                        } else {
                            Log.v(TAG, "onSkuDetailsResponse: " +
                                    "Found " + actualSkuDetailsCount + " SkuDetails");
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null for any id whose details have not been loaded yet.
     */
    private SkuDetails getSkuDetails(String skuProductId) {
        if (mSkusWithSkuDetails.containsKey(skuProductId)) {
            return mSkusWithSkuDetails.get(skuProductId);
        }
        return null;
    }

    //发送购买请求
    public void purchase(String productId, PurchaseCallBack callback) {

        // The callback is stored before the lookup, so it is replaced even when the id is unknown.
        mPurchaseCallBack = callback;

        SkuDetails skuDetails = getSkuDetails(productId);
        // With no cached details no flow starts and the callback is not called.
        if (skuDetails == null) {
            return;
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        // The outcome of the flow arrives later in onPurchasesUpdated.
        mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
    }

    //购买结果更新后，会进去这个回调
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK sends each purchase to verification. ITEM_ALREADY_OWNED consumes each listed purchase
        // directly, without verification, so the item can be bought again. Any other code, or a
        // null list, is ignored and the callback is not called.
        Log.v(TAG, "onPurchasesUpdated: " + "billingResult.getResponseCode() = " + billingResult.getResponseCode());

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && purchases != null)
        {
            for (Purchase purchase : purchases) {
                handleConsumeAsync(purchase);
            }
        }
    }

    //3.服务器校验后再确认或消耗
    void handlePurchase(Purchase purchase) {
        // Settling waits for verification: the listener runs only when the server returned a
        // response that parsed and held a code. The returned errorCode is not consulted before
        // consuming or acknowledging.
        Log.v(TAG, "handlePurchase: " + "purchase = " + purchase);

        verify(purchase, new CVerifyFinishedListener() {
            @Override
            public void onVerifyFinished(Purchase purchase, int errorCode) {
                Log.v(TAG, "handlePurchase: " + "verifyListener purchase = " + purchase);
                String sProductID = purchase.getProducts().get(0);

                if(isSubscribeGoods(purchase))//订阅道具就只确认
                    handleSubscribeAsync(purchase);
                else
                    handleConsumeAsync(purchase);//消耗确认
            }
        });
    }

    /**
     * Classifies by the first product id only: an empty product list counts as in-app, and an id
     * longer than 7 characters counts as a subscription.
     */
    private boolean isSubscribeGoods(Purchase purchase)
    {
        //判断是否为订阅商品
        if(purchase.getProducts().size() <= 0) {
            return false;
        }

        String  content= purchase.getProducts().get(0);
        if(content.length() > 7)
            return true;
        else
            return false;
    }

    //消耗
    private void handleConsumeAsync(Purchase purchase)
    {
        Log.v(TAG, "handlePurchase: " + "handleConsumeAsync  purchase= " + purchase);
        // Consumption is keyed by the purchase token; the response is only logged.
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                Log.v(TAG, "handleConsumeAsync " + "ConsumeResponseListener billingResult.getResponseCode() =" + billingResult.getResponseCode());
                billingResult.getResponseCode();
            }
        };
        mBillingClient.consumeAsync(params, consumeResponseListener);
    }

    //确认
    private void handleSubscribeAsync(Purchase purchase)
    {
        Log.v(TAG, "handlePurchase: " + "handleSubscribeAsync  purchase= " + purchase);
        // Already acknowledged subscriptions are skipped, and the acknowledgement result is not
        // examined.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                }
            };

            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }

    /**
     * The network post runs on a new thread because Android forbids network calls on the main
     * thread. As a result, the listener and the purchase callback also run on that worker thread,
     * not the UI thread.
     */
    private void verify(final Purchase purchase, CVerifyFinishedListener listener) {
        Log.d("v3", "signedData:"+ purchase.getOriginalJson());
        Log.d("v3", "signature: "+ purchase.getSignature());
        new VerifyThread(purchase , listener).start();
    }

    public class VerifyThread extends Thread {
        private CVerifyFinishedListener listener;
        Purchase purchase;

        public VerifyThread(Purchase purchase ,CVerifyFinishedListener listener) {
            this.listener = listener;
            this.purchase = purchase;
        }

        @Override
        public void run() {
            super.run();
            // The two branches differ in endpoint and payload: subscriptions put ids in the query
            // string, while in-app purchases send them in the form body.
            if(isSubscribeGoods(purchase))
            {
                Map<String, String> post = new HashMap<String, String>();
                post.put("signed_data",purchase.getOriginalJson());
                post.put("signature",purchase.getSignature());
                if(m_sIggid.equals(""))
                    m_sIggid =  PreferencesUtils.getString(mActivity, "coliggid");

                // The endpoint comes from "Pay.SubNotifyUrl" meta-data or the default, with user
                // id, game id and order id appended as query parameters.
                String strHttp = setting("Pay.SubNotifyUrl", "https://pay-gateway.example/Android/Sub/notify") + "?user_id="+m_sIggid+"&game_id="+payV2.GameId+"&transaction_id="+purchase.getOrderId();

                String response = NetTool.httpPost(strHttp, post);
                Log.v("v3", "pay3" + " Server Verify: " + "strHttp = " + strHttp + "response = " + response);
                // An empty or null response returns without calling the listener, so the purchase
                // stays unsettled until a later scan after connecting picks it up.
                if (response == null || response.length() <= 0) {
                    Log.d("v3", "verify response is null");
                    return;
                }
                try{
                    JSONObject obj	= new JSONObject(response);
                    // Expects a body shaped like {"error":{"code":"0"}}: the code is a string
                    // parsed to an int. Any parse failure is caught, so neither the listener nor
                    // the callback runs.
                    JSONObject obj2= obj.getJSONObject("error");

                    int errorCode = Integer.parseInt(obj2.getString("code"));
                    if (listener != null) {
                        listener.onVerifyFinished(purchase, errorCode);
                    }

                    if(mPurchaseCallBack != null)
                    {
                        // Reports RESULT_OK with the first product id whatever errorCode was.
                        mPurchaseCallBack.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_OK, purchase.getProducts().get(0));
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                Map<String, String> post = new HashMap<String, String>();
                post.put("gameid",payV2.GameId);
                post.put("signed_data",purchase.getOriginalJson());
                post.put("signature",purchase.getSignature());
                if(m_sIggid.equals(""))
                    m_sIggid =  PreferencesUtils.getString(mActivity, "coliggid");
                // The in-app payload carries game id, signed data, signature and user id as form
                // fields.
                post.put("u_id", m_sIggid);

                Log.v("v3", "pay3" + " gameid:" + payV2.GameId + " signed_data:"+ purchase.getOriginalJson() + " signature:" + purchase.getSignature() + " iggid:" + m_sIggid + " put to url:" + SERVER_VERIFY_URL);

                // The endpoint is "Pay.VerifyUrl" meta-data or SERVER_VERIFY_URL.
                String response = NetTool.httpPost(setting("Pay.VerifyUrl", SERVER_VERIFY_URL), post);
                Log.v("v3", "pay3" + " Server Verify: " + response);
                if (response == null || response.length() <= 0) {
                    Log.d("v3", "verify response is null");
                    return;
                }
                try{
                    JSONObject obj	= new JSONObject(response);
                    // Here the code is a top-level integer field, unlike the nested string of the
                    // subscription reply.
                    int errorCode = obj.getInt("code");
                    if (listener != null) {
                        listener.onVerifyFinished(purchase, errorCode);
                    }

                    if(mPurchaseCallBack != null)
                    {
                        mPurchaseCallBack.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_OK, purchase.getProducts().get(0));
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }


        }
    }

    /** A manifest meta-data setting that points a verify URL elsewhere; the code's URL is the default. */
    private String setting(String key, String url) {
        try {
            // Any exception falls back to url, including a missing meta-data bundle or key.
            String value = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
            return value == null ? url : value;
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Only RESULT_OK is produced by this class; failures and cancellations never reach the
     * callback.
     */
    public interface PurchaseCallBack
    {
        enum PurchaseResult
        {
            RESULT_OK,
            RESULT_UNSUPPORT_BLILING,
            RESULT_TRYAGAIN_LATER,
            RESULT_UNKNOW_ERROR
        }

        void onPurchaseBack(PurchaseResult purchaseResult, String productId);
    }
}
