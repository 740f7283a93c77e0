/*
 * Exercises the SDK's payment paths under Robolectric: item loading, Google Play, Huawei and
 * Amazon purchases, subscriptions, repayment and the server payment services. These run against
 * BackendStandIn and store classes whose purchases stay unpaid until a test calls nextPurchase or
 * nextPurchasePaid. setUp resets the three stores, builds a plain Activity, sets the game id,
 * pre-initialises ModulesManager and then ends the payment module. Most tests prepare a GPCPayment
 * through preparedPayment, load items, pay, and wait in the static await, which idles the main
 * looper until a condition holds or 15 s pass. A Recorder keeps the latest value of each purchase
 * callback, and assertions compare it with the order lists PaymentRoutes reads from the server.
 */
package com.garbelix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.amazon_iap.GPCIapManager;
import com.garbelix.sdk.payment.amazon_iap.GPCIapPurchasingListener;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCProduct;
import com.garbelix.sdk.payment.bean.GPCRepaymentItem;
import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;
import com.garbelix.sdk.payment.flow.client.huawei.HuaweiPaymentClient;
import com.garbelix.sdk.payment.flow.purchase.GPCQueryPurchasesScheduler;
import com.garbelix.sdk.payment.flow.purchase.GPCTransactionQuerier;
import com.garbelix.sdk.payment.listener.IGPCRepaymentListener;
import com.garbelix.sdk.utils.modules.ModulesManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.server.BackendStandIn;
import standin.server.PaymentRoutes;

/**
 * The payment jobs through GPCPayment and its siblings, against the backend stand-in and the store
 * stand-ins (which leave purchases unpaid unless a test sets one to be paid).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaymentJobsTest {

    /**
     * Fixed ids passed to GPCPayment and to the service calls; gateway answers are checked against
     * USER.
     */
    static final String GAME_ID = "1051029902";
    static final String USER = "2000145";

    /**
     * Reassigned after a test stops the backend, so the PaymentRoutes lookups read the running
     * instance.
     */
    BackendStandIn server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.ensureStarted();
        // Store states are reset so that a paid or pending purchase set by an earlier test does
        // not carry into this one.
        StandInStore.reset();
        com.huawei.hms.iap.StandInStore.reset();
        PurchasingService.reset();
        // A plain Activity, because @Config makes the application a plain android.app.Application
        // and no game start-up runs here.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The game id is set before onPreInit so the modules start with it.
        GPCConfigurationManager.sharedInstance().configuration().setGameId(GAME_ID);
        ModulesManager.onPreInit(activity, GPCConfigurationManager.sharedInstance().configuration());
        // each test starts as a fresh app: no items cached yet
        ModulesManager.module(com.garbelix.sdk.utils.modules.DynamicModule.class)
                .module(com.garbelix.sdk.utils.modules.PaymentModule.class).onDestroy();
    }

    /**
     * Checks the condition first and returns at once if it already holds; otherwise it idles the
     * main looper and sleeps 10 ms per round, throwing with the label after 15 s.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Records what the purchase flow reports. */
    static class Recorder implements GPCPayment.GPCPurchaseListener {
        GPCException prepared;
        GPCPayment.GPCPurchaseFailureType failure;
        String pendingSameItem;
        GPCPaymentClientPurchase finished;
        GPCPaymentGatewayResult gatewayResult;
        GPCGameItem recurringInstead;

        @Override
        public void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException e, String productId) {
            // Only the product id is kept; the exception is dropped, and a test waits on this
            // field being set.
            pendingSameItem = productId;
        }

        @Override
        public void onGPCPurchaseFailed(GPCException e, GPCPayment.GPCPurchaseFailureType type, GPCPaymentClientPurchase purchase) {
            failure = type;
        }

        @Override
        public void onGPCPurchaseFinished(GPCException e, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult result) {
            finished = purchase;
            gatewayResult = result;
        }

        @Override
        public void onGPCPurchasePreparingFinished(GPCException e) {
            // A non-null value here, even a none error, is what preparedPayment waits for.
            prepared = e;
        }

        @Override
        public void onGPCPurchaseStartingFinished(GPCException e, GPCGameItem item, GPCSubscriptionPayload payload) {
        }

        @Override
        public void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem current, GPCGameItem next, GPCSubscriptionPayload payload) {
            recurringInstead = current;
        }
    }

    /**
     * Waits for the preparing callback and fails here on a real error, so a broken client set-up
     * does not surface later inside pay.
     */
    GPCPayment preparedPayment(GPCSDKConstant.PaymentType type, Recorder recorder) throws Exception {
        GPCPayment payment = new GPCPayment(activity, type, GAME_ID, USER);
        payment.initialize(recorder);
        await("client set-up", () -> recorder.prepared != null);
        assertTrue(recorder.prepared.isNone());
        return payment;
    }

    List<GPCGameItem> loadItems(GPCPayment payment) throws Exception {
        List<List<GPCGameItem>> results = new ArrayList<>();
        // loadItems returns whether loading started; the listener is called twice, and the second
        // list, the one with store prices, is returned.
        assertTrue(payment.loadItems((e, items) -> results.add(items)));
        await("items with store prices", () -> results.size() == 2);
        return results.get(1);
    }

    @Test
    public void loadItemsComposesStorePricesOverTheServerPrices() throws Exception {
        GPCPayment payment = preparedPayment(GPCSDKConstant.PaymentType.GOOGLE_PLAY, new Recorder());
        payment.setGameItemDefaultPriceTagText("Buy");
        List<GPCGameItem> items = loadItems(payment);

        // The server lists six items for this game and the Google Play client.
        assertEquals(6, items.size());
        GPCGameItem first = items.get(0);
        // The store price is given in micros; the tag shows it divided by one million as $%.2f,
        // for example 1990000 micros gives $1.99.
        long micros = StandInStore.priceMicros(first.getProductId());
        assertEquals(String.format(java.util.Locale.US, "$%.2f", micros / 1e6), first.getPriceTag().getText());
        assertEquals(GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime, first.getPriceTag().source());
        // The raw micros are also kept on the purchase data, unchanged by formatting.
        assertEquals(micros, first.getPurchase().getGooglePlayPriceAmountMicros());
        assertEquals(0, payment.getPurchaseLimit());
        // A purchase limit of 0 still requires the get_user_limit GET in the log, so the limit was
        // fetched and not defaulted.
        assertTrue(server.received.stream().anyMatch(r -> r.startsWith("GET /pay/hub/get_user_limit")));
        // without a store price the server's price is shown, without either the default text
        assertEquals("$1.99", GPCGameItem.createFromJsonV2(new JSONObject("{\"id\":7,\"price_cfg\":{\"USD\":1.99}}"), true).getPriceTag().getText());
        assertEquals("Buy", GPCGameItem.createFromJsonV2(new JSONObject("{\"id\":8}"), true).getPriceTag().getText());
    }

    @Test
    public void itemsComeFromTheHttpCacheWhenTheGatewayFails() throws Exception {
        // A first successful load fills the HTTP cache that the offline payment reads.
        loadItems(preparedPayment(GPCSDKConstant.PaymentType.GOOGLE_PLAY, new Recorder()));
        BackendStandIn.stop();
        // A new, uninitialised GPCPayment, so after the backend stops only the cache can answer.
        GPCPayment offline = new GPCPayment(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY, GAME_ID, USER);
        try {
            List<List<GPCGameItem>> results = new ArrayList<>();
            assertTrue(offline.loadItems((e, items) -> results.add(items)));
            await("cached items", () -> !results.isEmpty());
            // Only the first callback is awaited; it has the same six items as the online load.
            assertEquals(6, results.get(0).size());
            assertEquals(com.garbelix.sdk.payment.flow.cache.ITEMS_SOURCE.LOADED_FROM_CACHE, offline.paymentItemsCache.getItemsSource());
        } finally {
            // Destroy and restart in finally so later tests get a running backend even if an
            // assertion failed.
            offline.destroy();
            server = BackendStandIn.ensureStarted();
        }
    }

    @Test
    public void unpaidPurchaseEndsCancelledAndPaidOneIsDeliveredThenConsumed() throws Exception {
        Recorder recorder = new Recorder();
        GPCPayment payment = preparedPayment(GPCSDKConstant.PaymentType.GOOGLE_PLAY, recorder);
        String sku = loadItems(payment).get(0).getProductId();

        // Baseline count of delivered orders, so the unpaid attempt can be shown to deliver
        // nothing.
        int delivered = PaymentRoutes.list(server, PaymentRoutes.DELIVERED).size();
        // With no nextPurchase set, the store leaves this purchase unpaid, which the flow reports
        // as IAB_CANCELED.
        payment.pay(sku, new GPCPaymentPayload("cha-7", 12));
        await("cancel", () -> recorder.failure != null);
        assertEquals(GPCPayment.GPCPurchaseFailureType.IAB_CANCELED, recorder.failure);
        assertEquals(delivered, PaymentRoutes.list(server, PaymentRoutes.DELIVERED).size());

        // Only the next purchase is marked paid; later purchases are unpaid again.
        StandInStore.nextPurchase(Purchase.PurchaseState.PURCHASED);
        payment.pay(sku, new GPCPaymentPayload("cha-7", 12));
        await("delivery", () -> recorder.finished != null);
        assertEquals(sku, recorder.finished.getSku());
        assertEquals(USER, recorder.gatewayResult.getUserId());
        assertEquals(sku, recorder.gatewayResult.getItem().getProductId());
        // The order id is in the delivered list, so the gateway took the purchase.
        assertTrue(PaymentRoutes.list(server, PaymentRoutes.DELIVERED).contains(recorder.finished.getOrderId()));
        // consumed: the store holds no purchase any more
        List<List<GPCPaymentClientPurchase>> owned = new ArrayList<>();
        // A fresh querier reads what the store still holds for Google Play.
        new GPCTransactionQuerier(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY).query((e, list) -> owned.add(list));
        await("query", () -> !owned.isEmpty());
        assertTrue(owned.get(0).isEmpty());
    }

    @Test
    public void subscriptionIsNotifiedAndAcknowledgedAndPendingPurchaseBlocksTheSameItem() throws Exception {
        Recorder recorder = new Recorder();
        GPCPayment payment = preparedPayment(GPCSDKConstant.PaymentType.GOOGLE_PLAY, recorder);
        List<GPCGameItem> items = loadItems(payment);
        // The last loaded item is used as the subscription product, and items.get(1) below as an
        // ordinary one.
        String sub = items.get(items.size() - 1).getProductId();

        StandInStore.nextPurchase(Purchase.PurchaseState.PURCHASED);
        payment.subscribeTo(sub, new GPCPaymentPayload("cha-7", 12));
        await("subscription delivered", () -> recorder.finished != null);
        // notified to the subscription service, not as an in-app purchase: no longer available to buy
        assertFalse(PaymentRoutes.list(server, PaymentRoutes.DELIVERED).contains(recorder.finished.getOrderId()));
        List<Boolean> available = new ArrayList<>();
        // The subscription service is asked whether the user can still subscribe to this product.
        com.garbelix.sdk.utils.factory.PaymentFactory.getSubscriptionService()
                .isSubscriptionAvailable(USER, GAME_ID, sub, (e, ok, info) -> available.add(ok));
        await("availability", () -> !available.isEmpty());
        assertFalse(available.get(0));
        List<List<GPCPaymentClientPurchase>> owned = new ArrayList<>();
        new GPCTransactionQuerier(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY).query((e, list) -> owned.add(list));
        await("query", () -> !owned.isEmpty());
        // The subscription stays in the store as exactly one acknowledged purchase.
        assertEquals(1, owned.get(0).size());
        assertTrue(owned.get(0).get(0).isAcknowledged());

        String sku = items.get(1).getProductId();
        // A pending purchase makes the first pay fail; the second pay for the same sku is refused
        // through the pending-same-item callback, which carries the sku.
        StandInStore.nextPurchase(Purchase.PurchaseState.PENDING);
        payment.pay(sku, new GPCPaymentPayload("cha-7", 12));
        await("pending", () -> recorder.failure != null);
        payment.pay(sku, new GPCPaymentPayload("cha-7", 12));
        await("pending same item", () -> recorder.pendingSameItem != null);
        assertEquals(sku, recorder.pendingSameItem);
    }

    @Test
    public void redeliveryCannotStartWhileTheStorageSecretIsAPlaceholder() throws Exception {
        // An unfinished purchase is in the store, and the querier that redelivery uses finds it...
        Recorder recorder = new Recorder();
        GPCPayment payment = preparedPayment(GPCSDKConstant.PaymentType.GOOGLE_PLAY, recorder);
        // The store will pay, but the backend is down, so the gateway step fails and the paid
        // purchase stays in the store.
        StandInStore.nextPurchase(Purchase.PurchaseState.PURCHASED);
        server.stop();
        // Sku 4242 is used without loading items; the querier below finds the purchase under that
        // sku.
        payment.pay("4242", new GPCPaymentPayload("cha-7", 12));
        await("gateway failure", () -> recorder.failure != null);
        assertEquals(GPCPayment.GPCPurchaseFailureType.GPC_GATEWAY, recorder.failure);
        // Restarted before the query so the rest of the test runs with a backend.
        server = BackendStandIn.ensureStarted();
        List<List<GPCPaymentClientPurchase>> owned = new ArrayList<>();
        new GPCTransactionQuerier(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY).query((e, list) -> owned.add(list));
        await("query", () -> !owned.isEmpty());
        assertEquals("4242", owned.get(0).get(0).getSku());
        // ...but the scheduler's storage can't derive its key from the placeholder secret.
        try {
            // The constructor is expected to throw StringIndexOutOfBoundsException; if it returns,
            // the AssertionError below is not caught and fails the test.
            new GPCQueryPurchasesScheduler(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY);
            throw new AssertionError("the placeholder secret was expected to stop the scheduler");
        } catch (StringIndexOutOfBoundsException expected) {
            // PaymentStorage's SECRET placeholder is odd-length hex; see the report
        }
    }

    @Test
    public void subscriptionServiceChecksAvailabilityNotifiesOnceAndReportsTheSubscription() throws Exception {
        // Cast to the gateway class that PaymentFactory returns, so checkSubscription can be
        // called on it.
        app.payment.gateway.SubscriptionGatewayService service =
                (app.payment.gateway.SubscriptionGatewayService) com.garbelix.sdk.utils.factory.PaymentFactory.getSubscriptionService();
        List<Boolean> available = new ArrayList<>();
        // The first availability answer is expected to be true, before any notice is sent.
        service.isSubscriptionAvailable(USER, GAME_ID, "105150", (e, ok, info) -> available.add(ok));
        await("availability", () -> available.size() == 1);

        List<Object> notices = new ArrayList<>();
        String receipt = "{\"orderId\":\"GPA.1\",\"productId\":\"105150\",\"purchaseState\":1}";
        // The same receipt and order id are notified twice; in the second round the inner await is
        // already satisfied, so the second notice is awaited after the loop.
        for (int i = 0; i < 2; i++) {
            service.notifySubscription(GPCSDKConstant.PaymentType.GOOGLE_PLAY, USER, GAME_ID, receipt, "sig", "GPA.1",
                    "{\"cha_id\":\"cha-7\",\"server_id\":12}", (e, result, info) -> notices.add(result.resultState));
            await("notice", () -> notices.size() == 1);
        }
        await("two notices", () -> notices.size() == 2);
        // the repeat answers 120413, which counts as notified too
        assertEquals(java.util.Arrays.asList(com.garbelix.sdk.payment.service.bean.GPCNotifySubscriptionResultState.SUCCESS,
                com.garbelix.sdk.payment.service.bean.GPCNotifySubscriptionResultState.SUCCESS), notices);

        // After the notice, availability turns false, and checkSubscription returns the stored
        // info with the payload's cha_id.
        service.isSubscriptionAvailable(USER, GAME_ID, "105150", (e, ok, info) -> available.add(ok));
        List<app.payment.model.SubscriptionInfo> infos = new ArrayList<>();
        service.checkSubscription(USER, GAME_ID, "105150", new ArrayList<>(), "{\"cha_id\":\"cha-7\",\"server_id\":12}",
                (e, info) -> infos.add(info));
        // Both answers are awaited together since they arrive independently of each other.
        await("check", () -> available.size() == 2 && infos.size() == 1);
        assertEquals(java.util.Arrays.asList(true, false), available);
        assertEquals("105150", infos.get(0).productId);
        assertEquals("cha-7", infos.get(0).getPayload().getAssociatedPaymentPayload().getCharId());
    }

    @Test
    public void repaymentListsRepayableItemsAndAnUnpaidRepayFails() throws Exception {
        GPCRepayment repayment = new GPCRepayment();
        // The proxy supplies USER as the user id for repayment.
        repayment.setRepaymentCompatProxy(() -> USER);
        List<String> events = new ArrayList<>();
        repayment.initialize(activity, new IGPCRepaymentListener() {
            public void onGatewayFailed(GPCException e, GPCRepaymentItem item) { events.add("gateway"); }
            public void onRepaymentFailed(GPCException e, GPCRepaymentItem item) { events.add("repayment"); }
            public void onTransactionPurchaseFailed(GPCException e, GPCRepaymentItem item) { events.add("failed " + e.getCode()); }
            public void onTransactionPurchaseFinished(GPCException e, GPCRepaymentItem item) { events.add("finished"); }
            public void onTransactionPurchasePurchased(GPCException e, GPCRepaymentItem item) { events.add("purchased"); }
            public void onTransactionPurchasePurchasing(GPCException e, GPCRepaymentItem item) { events.add("purchasing"); }
        });
        // Waits until the repayment client reports that repaying can start.
        await("repayment ready", repayment::isRepayAvailable);

        List<List<GPCProduct>> queried = new ArrayList<>();
        repayment.queryProducts((e, repaid, products) -> queried.add(products));
        await("items loaded", () -> queried.size() == 1);
        // nothing was loaded yet: the first answer is empty and starts the loading
        assertTrue(queried.get(0).isEmpty());
        // Waits until the items cache has a source other than NONE, then queries again for the
        // loaded products.
        await("cache filled", () -> repayment.itemsCacheManager.getItemsSource() != com.garbelix.sdk.payment.flow.cache.ITEMS_SOURCE.NONE);
        repayment.queryProducts((e, repaid, products) -> queried.add(products));
        await("products", () -> queried.size() == 2);
        assertEquals(1, queried.get(1).size());
        GPCProduct product = queried.get(1).get(0);

        GPCRepaymentItem item = new GPCRepaymentItem();
        // The repayment item carries only the product id.
        item.id = product.id;
        repayment.repay(item);
        // Two events: purchasing, then a purchase failure with code 121004, since no paid purchase
        // was set in the store.
        await("repay answer", () -> events.size() == 2);
        assertEquals("purchasing", events.get(0));
        assertEquals("failed 121004", events.get(1));
    }

    @Test
    public void amazonPurchaseIsFulfilledAfterTheGatewayTookIt() throws Exception {
        GPCIapManager manager = new GPCIapManager(activity, GAME_ID, USER);
        // Registered with PurchasingService before initialize so store answers reach the manager.
        PurchasingService.registerListener(activity, new GPCIapPurchasingListener(manager));
        List<Object> events = new ArrayList<>();
        manager.initialize(new GPCIapManager.GPCPurchaseListener() {
            public void onGPCPurchaseFinished(Receipt receipt) { events.add(receipt); }
            public void onGPCPurchaseFailed(GPCIapManager.GPCPurchaseFailureType type, String sku) { events.add(type); }
            public void onGPCGetPurchaseProuduct(Map<String, Product> skus) { events.add(skus); }
            public void onGPCPurchasePreparingFailedFinished(GPCIapManager.AmazonPreparingFailureType type, String message) { events.add(type); }
        });
        List<List<GPCGameItem>> loaded = new ArrayList<>();
        // Amazon items are requested with pay_method=amazonmobile, which the log check below
        // confirms.
        manager.loadItems((e, items) -> loaded.add(items));
        await("amazonmobile items", () -> !loaded.isEmpty());
        assertTrue(server.received.stream().anyMatch(r -> r.contains("pay_method=amazonmobile")));
        Set<String> skus = new HashSet<>();
        for (GPCGameItem item : loaded.get(0)) {
            skus.add(item.getProductId());
        }
        // Collected into a set, so duplicates count once; five distinct skus remain.
        assertEquals(5, skus.size());
        // Both requests answer through the registered listener; the product map becomes the first
        // event.
        PurchasingService.getUserData();
        PurchasingService.getProductData(skus);
        await("products", () -> !events.isEmpty());
        String sku = skus.iterator().next();

        // pay returns whether the purchase started; the unpaid purchase adds IAB_PURCHASE as the
        // second event.
        assertTrue(manager.pay(sku, new GPCPaymentPayload("cha-7", 12)));
        await("unpaid", () -> events.size() == 2);
        assertEquals(GPCIapManager.GPCPurchaseFailureType.IAB_PURCHASE, events.get(1));

        // Marks only the next Amazon purchase as paid.
        PurchasingService.nextPurchasePaid();
        assertTrue(manager.pay(sku, new GPCPaymentPayload("cha-7", 12)));
        await("paid", () -> events.size() == 3);
        Receipt receipt = (Receipt) events.get(2);
        // The same receipt id is fulfilled in the store and in the delivered list on the server.
        assertEquals(FulfillmentResult.FULFILLED, PurchasingService.fulfilment(receipt.getReceiptId()));
        assertTrue(PaymentRoutes.list(server, PaymentRoutes.DELIVERED).contains(receipt.getReceiptId()));
    }

    @Test
    public void huaweiPurchaseGoesThroughTheCashierPage() throws Exception {
        Recorder recorder = new Recorder();
        GPCPayment payment = preparedPayment(GPCSDKConstant.PaymentType.HUAWEI, recorder);
        String sku = loadItems(payment).get(0).getProductId();
        ShadowActivity shadow = shadowOf(activity);

        payment.pay(sku, new GPCPaymentPayload("cha-7", 12));
        // Huawei pay starts the cashier activity for a result; the test answers it itself with
        // cashierAnswer.
        await("cashier page", () -> shadow.peekNextStartedActivityForResult() != null);
        Intent cashier = shadow.getNextStartedActivityForResult().intent;
        // onActivityResult returns true for the purchase request code; the unpaid answer leads to
        // IAB_CANCELED.
        assertTrue(payment.onActivityResult(HuaweiPaymentClient.REQUEST_CODE_PURCHASE, Activity.RESULT_OK,
                com.huawei.hms.iap.StandInStore.cashierAnswer(cashier)));
        await("cancelled", () -> recorder.failure != null);
        assertEquals(GPCPayment.GPCPurchaseFailureType.IAB_CANCELED, recorder.failure);

        // Marks only the next Huawei purchase as paid, so the second cashier answer is a payment.
        com.huawei.hms.iap.StandInStore.nextPurchasePaid();
        payment.pay(sku, new GPCPaymentPayload("cha-7", 12));
        await("cashier page", () -> shadow.peekNextStartedActivityForResult() != null);
        cashier = shadow.getNextStartedActivityForResult().intent;
        payment.onActivityResult(HuaweiPaymentClient.REQUEST_CODE_PURCHASE, Activity.RESULT_OK,
                com.huawei.hms.iap.StandInStore.cashierAnswer(cashier));
        await("delivered", () -> recorder.finished != null);
        // The gateway request carries payment_type=huawei, and the order id reaches the delivered
        // list.
        assertTrue(server.received.stream().anyMatch(r -> r.contains("payment_type=huawei")));
        assertTrue(PaymentRoutes.list(server, PaymentRoutes.DELIVERED).contains(recorder.finished.getOrderId()));
    }

    @Test
    public void otherChannelsQrPayWaitsUntilPaidAndLimitsFollowTheQuota() throws Exception {
        com.garbelix.sdk.payment.service.PaymentService service = com.garbelix.sdk.utils.factory.PaymentFactory.getPaymentService();
        AtomicReference<app.payment.model.ValuePair> qr = new AtomicReference<>();
        // Only onSuccess records; a failure leaves qr null and the await times out.
        service.getAlipayQRPay(USER, "3", "1", "gems", new com.garbelix.sdk.payment.listener.PaymentQRPayListener() {
            public void onFailed(GPCException error) { }
            public void onSuccess(app.payment.model.ValuePair info) { qr.set(info); }
        });
        await("qr order", () -> qr.get() != null);
        List<Boolean> paid = new ArrayList<>();
        com.garbelix.sdk.payment.listener.PaymentQRWaitingForPayListener waiting = new com.garbelix.sdk.payment.listener.PaymentQRWaitingForPayListener() {
            public void onFailed(GPCException error) { }
            public void onSuccess(app.payment.model.ToggleState state) { paid.add(state.isEnabled()); }
        };
        // The first wait, with timeout argument 2000, reports unpaid (disabled); after payQrOrder
        // marks the order paid on the server, the second wait reports enabled.
        service.getAlipayWaitingForQRPay(qr.get().getKey(), 2000, waiting);
        await("unpaid", () -> paid.size() == 1);
        PaymentRoutes.payQrOrder(server, qr.get().getKey());
        service.getAlipayWaitingForQRPay(qr.get().getKey(), 2000, waiting);
        await("paid", () -> paid.size() == 2);
        assertEquals(java.util.Arrays.asList(false, true), paid);

        List<String> orders = new ArrayList<>();
        // The app order number is expected to start with ALI.
        service.getAlipayOrder(USER, "105101", "gems", "0.99", "1", "127.0.0.1", "{}", (e, orderNo, sign, url) -> orders.add(orderNo));
        await("app order", () -> !orders.isEmpty());
        assertTrue(orders.get(0).startsWith("ALI"));

        List<Object> limits = new ArrayList<>();
        // The anti-addiction answer must carry a monthly restriction.
        service.antiAddiction("sso-1", 3, "android", 0, 50, 200, "USD", (e, result) -> limits.add(result));
        await("anti-addiction", () -> !limits.isEmpty());
        assertTrue(((com.garbelix.sdk.payment.bean.GPCAntiAddictionResult) limits.get(0)).getRestriction().isMonthly());
        com.garbelix.sdk.payment.bean.GPCPurchaseRestriction restriction = new com.garbelix.sdk.payment.bean.GPCPurchaseRestriction();
        // With a monthly restriction of 0.0, the limit state reports a limit with the
        // run-out-of-quota limitation.
        restriction.setMonthly(0.0);
        service.requestLimitState(USER, GAME_ID, 3, restriction, (e, result) -> limits.add(result));
        await("limit state", () -> limits.size() == 2);
        com.garbelix.sdk.payment.bean.GPCPaymentLimitStateResult state = (com.garbelix.sdk.payment.bean.GPCPaymentLimitStateResult) limits.get(1);
        assertTrue(state.isLimit());
        assertEquals(com.garbelix.tsh.pay.bean.GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationRunOutOfQuota, state.getLimitation());
    }
}
