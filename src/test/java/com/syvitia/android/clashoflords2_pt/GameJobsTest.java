/*
 * Starts the col activity as a game would and drives its static entry points, such as
 * FaceBookUtil, FBAppEvent, payV2, identifier, gem_webview and url. System.out is redirected into
 * a buffer, and every check on what reached the engine looks for a text of the form "engine <-
 * name(args)" in that buffer. setUp clears the static logs, the billing instance and the store
 * between tests, and gives the device a connected mobile network. Further checks read the
 * BackendStandIn request list, Robolectric shadows for started activities, services and
 * broadcasts, and the Facebook and AppsFlyer event logs.
 */
package com.syvitia.android.clashoflords2_pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.StandInStore;
import com.appsflyer.AppsFlyerLib;
import com.bellebex.MyBillingImpl;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.koocell.free4u.sdk.ReferrerReceiver;
import com.garbelix.sdk.GPCIdsManager;
import com.syvitia.localService.ObbAlarmReceiver;
import com.syvitia.localService.ObbDownloaderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import jp.quatenex.line.freecoins.sdk.LineTracker;
import standin.server.BackendStandIn;

/** The game shell's jobs, driven as the engine drives them (static entry points) through col. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * Collects everything printed to System.out while a test runs, which is where the engine texts
     * appear.
     */
    private final ByteArrayOutputStream engine = new ByteArrayOutputStream();
    private PrintStream out;
    private BackendStandIn server;
    private Application app;
    private col game;

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(app);   // ColApplication's part, while the tests run with the plain Application
        }
        out = System.out;
        // Autoflush makes each printed line visible in the buffer at once for the polling helpers.
        System.setOut(new PrintStream(engine, true));
        // Static state survives between tests, so the login, both event logs, the store and the
        // billing instance are all reset here.
        LoginManager.getInstance().logOut();
        AppEventsLogger.LOGGED.clear();
        AppsFlyerLib.LOGGED.clear();
        StandInStore.reset();
        MyBillingImpl.instance = new MyBillingImpl();
        // The host's network, named as on a device.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(mobile);
    }

    @After
    public void tearDown() {
        // Puts back the real System.out that setUp saved.
        System.setOut(out);
        LineTracker.getInstance();
        LineTracker.stopTracker();
    }

    private col start() {
        game = Robolectric.buildActivity(col.class).setup().get();
        return game;
    }

    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 rounds; on failure, the assertion message includes everything the
        // engine received, for diagnosis.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what + "\nengine got:\n" + engine, condition.getAsBoolean());
    }

    /** Waits until the engine has received this text. */
    private void engineGets(String text) throws InterruptedException {
        await(text, () -> engine.toString().contains(text));
    }

    private void loginToFacebook(String token) throws InterruptedException {
        // onClickLogin starts an activity for result with LoginManager.ACTION_LOGIN, and the test
        // answers it with the given token and user id "77".
        FaceBookUtil.getInstance().onClickLogin(game);
        Intent login = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        shadowOf(game).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("access_token", token).putExtra("user_id", "77"));
    }

    private Intent answer(int resultCode, Intent data) {
        // Replies to the most recent activity started for result, with the given code and data.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, resultCode, data);
        return data;
    }

    @Test
    public void startBringsUpTheShellAndItsHelpers() throws Exception {
        start();
        assertEquals(game, col.getContext());
        assertEquals(game, gem_webview.s_OpenglActivity);
        // The device info is sent to the engine during start, with no call from the test.
        engineGets("engine <- getDeviceInfo(");
        // Start leaves the install event in the RETRY state, since no referrer has arrived yet.
        assertEquals(LineTracker.RETRY, LineTracker.getInstance().getStatus(LineTracker.ACTION_INSTALL));
    }

    @Test
    public void facebookLoginAndSwitchReachTheEngine() throws Exception {
        start();
        loginToFacebook("tok-1");
        // A successful login passes the token and a JSON profile whose id and name fields follow.
        engineGets("engine <- facebookLogin(\"tok-1\", \"{\"id\":\"");
        assertTrue(engine.toString().contains("\"name\":\"Player "));

        FaceBookUtil.getInstance().onClickSwitch(game);
        engineGets("engine <- facebookSwitch()");
        // Switching clears the current AccessToken.
        assertNull(AccessToken.getCurrentAccessToken());

        FaceBookUtil.getInstance().onClickLogin(game);
        // A cancelled login with a network error maps to failure code 1.
        answer(Activity.RESULT_CANCELED, new Intent().putExtra("error", "net::ERR_INTERNET_DISCONNECTED"));
        engineGets("engine <- facebookLoginFail(1)");

        // A login whose token is then refused maps to failure code 2.
        loginToFacebook("");   // a token the Graph API refuses
        engineGets("engine <- facebookLoginFail(2)");
    }

    @Test
    public void facebookShareInviteAndFriendListsReachTheEngine() throws Exception {
        start();
        loginToFacebook("tok-3");
        engineGets("engine <- facebookLogin(");
        FaceBookUtil fb = FaceBookUtil.getInstance();

        fb.setStrLink("https://col.example/share");
        fb.shareToFacebook();
        // With a link set, the share opens an activity, and a result carrying a post_id gives
        // shareCallback(0, 1).
        answer(Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        engineGets("engine <- shareCallback(0, 1)");
        // With this link text no activity is answered, and the engine gets shareCallback(0, 0).
        fb.setStrLink("no link");
        fb.shareToFacebook();
        engineGets("engine <- shareCallback(0, 0)");

        fb.setInvateMsg("Join my guild");
        fb.setInvateIds("11,12");
        fb.inviteFbFriends();
        Intent invite = shadowOf(game).getNextStartedActivityForResult().intent;
        // The comma-separated ids "11,12" are sent as the list extra "to".
        assertEquals("[11, 12]", String.valueOf(invite.getStringArrayListExtra("to")));
        shadowOf(game).receiveResult(invite, Activity.RESULT_OK, new Intent().putExtra("request", "r1"));
        engineGets("engine <- inviteFbFriendsCallBack(1)");

        fb.getfriends();
        engineGets("engine <- facebookFriends(\"{\"data\":[{\"id\"");
        fb.getPlayerFriends();
        engineGets("engine <- fbPlayerFriends(\"{\"data\":[{\"id\"");
        fb.getFriendList();
        // getFriendList reports each page separately; the last argument false marks a page after
        // which more follow.
        engineGets("&after=10\"}}\", false)");   // the first page, more to come
        engineGets("}}}\", true)");              // the next page, fetched through paging.next, the last
    }

    @Test
    public void analyticsEventsAreLoggedWithTheirParameters() throws Exception {
        start();
        // Setting the IGG id first makes the AppsFlyer events below carry it as their user id
        // fields.
        payV2.setIggID("9001");
        FBAppEvent.APPLaunch("9001");
        FBAppEvent.SpentCredit("9001", "5", "3", "100", "25");
        FBAppEvent.Purchase("9001", "gem99", "4.99");
        FBAppEvent.purchaseFailure(3);
        FBAppEvent.onSendAFEvent("af_level_5");
        List<String> fb = AppEventsLogger.LOGGED;
        // Each logged entry reads as the event name, then the value to sum if there is one, then
        // the parameters in sorted order.
        assertTrue(fb.toString(), fb.contains("app_launch {igg_id=9001}"));
        // SpentCredit("9001", "5", "3", "100", "25") becomes player_lv=5, town_hall_lv=3, cup=100
        // and consume_gem=25, with 25.0 as the summed value.
        assertTrue(fb.toString(), fb.contains("fb_mobile_spent_credits 25.0 {consume_gem=25, cup=100, igg_id=9001, player_lv=5, town_hall_lv=3}"));
        assertTrue(fb.toString(), fb.contains("fb_mobile_purchase 4.99 {fb_content_id=gem99, igg_id=9001}"));
        assertTrue(fb.toString(), fb.contains("purchaseFailure 3.0"));
        // The AppsFlyer log also holds af_complete_registration, an event this test never sends
        // itself.
        assertTrue(AppsFlyerLib.LOGGED.toString(), AppsFlyerLib.LOGGED.contains("af_level_5 {af_customer_user_id=9001, userid=9001}"));
        assertTrue(AppsFlyerLib.LOGGED.toString(), AppsFlyerLib.LOGGED.contains("af_complete_registration {af_customer_user_id=9001, userid=9001}"));
    }

    @Test
    public void phoneIdIsTheAdIdWhenValid() throws Exception {
        // Robolectric reads this secure setting as the device's advertising id.
        Settings.Secure.putString(app.getContentResolver(), "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d");
        start();
        // getPhoneIDNew is called on a thread of its own, as the engine's calls are; a valid id
        // gives "adid=" plus the id.
        assertEquals("adid=38400000-8cf0-11bd-b23e-10b96e40000d", onEngineThread(identifier::getPhoneIDNew));
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", ColIGGIdsManager.getADID());
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", GPCIdsManager.sharedInstance().getADID());
        identifier.setPhoneIDNew();
        // setPhoneIDNew pushes the same value to the engine.
        engineGets("engine <- setPhoneIDNew(\"adid=38400000-8cf0-11bd-b23e-10b96e40000d\")");
    }

    @Test
    public void anOptedOutAdIdOfZerosGivesAKeptUuid() throws Exception {
        // With ad tracking limited, the id the code reads leads to a "guid=" value built from a
        // UUID instead.
        Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", 1);
        start();
        String id = onEngineThread(identifier::getPhoneIDNew);
        assertEquals("guid=" + ColIGGIdsManager.getUUID(), id);
        // createUUID returns the UUID already kept, not a new one.
        assertEquals(id, "guid=" + ColIGGIdsManager.createUUID());
        identifier.setPhoneIDNew();
        engineGets("engine <- setPhoneIDNew(\"" + id + "\")");
    }

    private static String onEngineThread(java.util.concurrent.Callable<String> call) throws Exception {
        // Holds either the string result or the thrown exception, so that the caller can rethrow
        // it.
        AtomicReference<Object> result = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                result.set(e);
            }
        });
        t.start();
        // Waits at most 10 s; if the call has not finished by then, the result is still null and
        // null is returned.
        t.join(10000);
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        return (String) result.get();
    }

    @Test
    public void deviceInfoReachesTheEngineAndTheShortcutIsAskedOnce() throws Exception {
        start();
        engineGets("engine <- getDeviceInfo(\"adid=");
        // Takes the argument text between getDeviceInfo(" and the next ").
        String line = engine.toString().split("getDeviceInfo\\(\"")[1].split("\"\\)")[0];
        // Seven fields separated by '@' means six separators.
        assertEquals(line, 7, line.split("@").length);
        assertTrue(line, line.endsWith("@MOBILE"));
        assertTrue(line, line.contains("@" + android.os.Build.MANUFACTURER + "@"));
        // A second start must not send the install-shortcut broadcast again, so exactly one is
        // counted below.
        start();
        int shortcuts = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcuts++;
                // The shortcut is named after the app_name string.
                assertEquals(app.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            }
        }
        assertEquals(1, shortcuts);
    }

    @Test
    public void accountStoreAndTheLegacyReceiptQueue() throws Exception {
        start();
        payV2.setSignKey("sk-1");
        payV2.setIggID("9001");
        // The engine is told onPermissionRsp during start.
        engineGets("engine <- onPermissionRsp()");
        assertEquals("9001", payV2.getIggID());
        assertEquals("sk-1", payV2.getSignKey());
        // The sign key is also written to a file and read back from there.
        assertEquals("sk-1", payV2.getSignKeyFromFile(game));
        // The IGG id is also kept in preferences under IGGID_KEY_ID.
        assertEquals("9001", PreferencesUtils.getString(game, payV2.IGGID_KEY_ID));

        // The legacy pay URL is blank in the code, so every upload fails and the receipt is retried.
        assertFalse(payV2.verifyPayment("{\"orderId\":\"GPA.1\"}", "c2ln", game));
        // Unsent receipts are kept as files under the cache directory's payfile folder.
        File dir = new File(game.getCacheDir(), "payfile");
        // verifyPayment makes the first try itself, so the count is 1 before any retry.
        await("receipt tried once", () -> tries(dir) == 1);
        for (int i = 2; i <= 10; i++) {
            final int expected = i;
            // Each call to starAutoPayByThread makes one more try, so the counter goes 2, 3, … up
            // to 10.
            payV2.starAutoPayByThread(game);
            await("receipt tried " + i + " times", () -> tries(dir) == expected);
        }
        // The eleventh try removes the receipt, and tries returns -1.
        payV2.starAutoPayByThread(game);
        await("receipt dropped after ten tries", () -> tries(dir) == -1);
    }

    /** The try count of the one kept receipt, or -1 when none is kept. */
    private static int tries(File dir) {
        // A receipt's text has three '&'-separated parts, the last being the try count; -2 marks
        // text in any other shape.
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return -1;
        }
        // Only the first file is read, so this relies on a single kept receipt.
        String[] parts = CommonUtility.getFileText(files[0]).split("&");
        return parts.length == 3 ? Integer.parseInt(parts[2]) : -2;
    }

    @Test
    public void googlePlayPurchasesAreVerifiedAndReachTheEngine() throws Exception {
        start();
        payV2.setSignKey("sk-1");
        payV2.setIggID("9001");
        // Product queries need a ready billing client, so the test waits for it first.
        await("billing connected", () -> MyBillingImpl.instance.mBillingClient.isReady());
        // Ids are separated by '#', and they end up split into in-app and subscription lists
        // according to the store's product type.
        payV2.setAllShopId("gem99#vip_month_pass");
        await("products known", () -> MyBillingImpl.instance.mSkusWithSkuDetails.size() == 2);
        assertEquals("[gem99]", MyBillingImpl.instance.skus.toString());
        assertEquals("[vip_month_pass]", MyBillingImpl.instance.subSkus.toString());

        // Without nextPurchase the store cancels, so after waiting and idling the engine must not
        // have received onPurchaseSuccess.
        payV2.pay("gem99", "9001");   // the store's user cancels unless told otherwise
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(engine.toString().contains("onPurchaseSuccess"));

        // Makes only the next purchase flow end as PURCHASED.
        StandInStore.nextPurchase(Purchase.PurchaseState.PURCHASED);
        payV2.pay("gem99", "9001");
        engineGets("engine <- onPurchaseSuccess(\"gem99\")");
        // The in-app purchase is verified with the server before it is consumed.
        assertTrue(server.received.toString(), server.received.contains("POST /android/callback.php"));
        // A consumed purchase is no longer owned, so the in-app query comes back empty.
        await("consumed", () -> owned(BillingClient.SkuType.INAPP).isEmpty());

        StandInStore.nextPurchase(Purchase.PurchaseState.PURCHASED);
        payV2.pay("vip_month_pass", "9001");
        engineGets("engine <- onPurchaseSuccess(\"vip_month_pass\")");
        // A subscription is reported to the notify endpoint with the user id, game id and order
        // id.
        assertTrue(server.received.toString().contains("POST /Android/Sub/notify?user_id=9001&game_id=1034229902&transaction_id=GPA."));
        // A subscription is acknowledged rather than consumed, so it stays owned.
        await("acknowledged", () -> !owned(BillingClient.SkuType.SUBS).isEmpty() && owned(BillingClient.SkuType.SUBS).get(0).isAcknowledged());
        payV2.querySubPurchases();
        // The subscription list reaches the engine with a comma after each id.
        engineGets("engine <- onNoticeSubsGoodsInfo(\"vip_month_pass,\")");
    }

    private static List<Purchase> owned(String type) {
        List<Purchase> result = new ArrayList<>();
        boolean[] done = {false};
        MyBillingImpl.instance.mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(),
                (billingResult, purchases) -> {
                    result.addAll(purchases);
                    done[0] = true;
                });
        // The query answers through a callback posted to the main looper, so it is idled once and
        // the answer must have arrived by then.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done[0]);
        return result;
    }

    @Test
    public void inGameWebViewIsPlacedLoadedAndRemoved() throws Exception {
        start();
        // The arguments become the left and top margins, then the width and height, of the view's
        // layout params.
        gem_webview.setWebView(10, 20, 300, 200);
        assertNotNull(gem_webview.m_webView);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gem_webview.m_webView.getLayoutParams();
        assertEquals("10,20,300,200", lp.leftMargin + "," + lp.topMargin + "," + lp.width + "," + lp.height);
        assertTrue(gem_webview.m_webView.getSettings().getJavaScriptEnabled());
        gem_webview.updateURL("https://col.example/event");
        assertEquals("https://col.example/event", shadowOf(gem_webview.m_webView).getLastLoadedUrl());
        LinearLayout layout = gem_webview.m_webLayout;
        // Removing clears the static field and takes the view out of its layout.
        gem_webview.removeWebView();
        assertNull(gem_webview.m_webView);
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void openUrlPicksTheIntentByScheme() throws Exception {
        start();
        // A market link opens with ACTION_VIEW in a new task.
        url.openUrl("market://details?id=com.syvitia.android.clashoflords2_pt");
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A mailto link is opened with ACTION_SENDTO.
        url.openUrl("mailto:support@col.example");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(game).getNextStartedActivity().getAction());
        // A web link opens with ACTION_VIEW and keeps the address unchanged.
        url.openUrl("https://col.example/forum");
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://col.example/forum", web.getDataString());
    }

    @Test
    public void installReferrerReachesLineWhichSendsItsEvents() throws Exception {
        start();
        // The broadcast is aimed at the app's own package, with the referrer as an extra.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "digest-42"));
        LineTracker line = LineTracker.getInstance();
        // Receiving the referrer lets the pending install event be sent, which moves its status to
        // DONE.
        await("install sent", () -> line.getStatus(LineTracker.ACTION_INSTALL) == LineTracker.DONE);
        assertEquals("digest-42", line.getReferrer());
        // The referrer is also stored in ReferrerReceiver's preferences.
        assertEquals("digest-42", app.getSharedPreferences(ReferrerReceiver.PREFS, 0).getString("referrer", null));
        line.sendActionEvent("tutorial_done");
        await("action sent", () -> line.getStatus("tutorial_done") == LineTracker.DONE);
        // Action events go to the same server as a POST to /line/v1/cv.
        assertTrue(server.received.contains("POST /line/v1/cv"));
    }

    @Test
    public void anEventLeftFromAnEarlierRunIsResentWithThePackageName() throws Exception {
        // Seeds the state an earlier run leaves behind: a stored referrer, with the install event
        // still marked RETRY.
        app.getSharedPreferences("LINE_referrer_pref", 0).edit().putString("referrer", "digest-7").commit();
        app.getSharedPreferences("LINE_sdk_pref", 0).edit().putInt(LineTracker.ACTION_INSTALL, LineTracker.RETRY).commit();
        start();
        // Start alone resends the install event, with no broadcast needed.
        await("install resent", () -> LineTracker.getInstance().getStatus(LineTracker.ACTION_INSTALL) == LineTracker.DONE);
    }

    @Test
    public void expansionDownloadStartsAndTheLicenceIsRefused() throws Exception {
        start();
        Intent started = shadowOf(app).getNextStartedService();
        // Other services start too, so the started services are skipped until the downloader's own
        // intent appears.
        while (!ObbDownloaderService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(ObbDownloaderService.class, started).create().startCommand(0, 1);
        // The licence check is refused, and the download state becomes STATE_FAILED_UNLICENSED.
        await("licence refused", () -> DownloaderService.getDownloadState(app) == DownloaderService.STATE_FAILED_UNLICENSED);
        // The retry alarm starts it again while the files are not complete.
        app.sendBroadcast(new Intent(app, ObbAlarmReceiver.class));
        // Idling delivers the alarm broadcast, and the receiver then starts the downloader service
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ObbDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
