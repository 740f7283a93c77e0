/*
 * Each test begins in start(), which starts the backend, sends System.out into a buffer and builds
 * the col activity. start() then waits until the captured output shows the engine's login
 * callback. Tests drive Kungfu, the guideline scenes, the IGGPassport statics, the social circle
 * and Instagram classes, and run the main looper through settle or the await helpers until the
 * listener results arrive. Results are checked in three places: the AtomicReferences the listeners
 * fill, the "engine <- " lines in the captured output, and the server's received request log.
 * Several tests replace the stored session with GPCSessionManager.quickCreate, so the session
 * singleton is the state the steps of a test share.
 */
package com.garbelix.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.os.Looper;
import android.security.keystore2.AndroidKeyStoreStandIn;

import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.passport.GPCPassportLoginManager;
import com.garbelix.sdk.account.passport.view.GPCPassportWebViewActivity;
import com.garbelix.sdk.account.socialcircle.GPCAcceptedNetwork;
import com.garbelix.sdk.account.socialcircle.GPCAcceptedNetworkUser;
import com.garbelix.sdk.account.socialcircle.GPCAccountRelationship;
import com.garbelix.sdk.account.socialcircle.GPCSocialCircle;
import com.garbelix.sdk.account.socialcircle.GPCSocialCircleListener;
import com.garbelix.sdk.account.socialcircle.GPCSocialCircleSuggestion;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.instagram.GPCInstagramApiClient;
import com.garbelix.sdk.instagram.GPCInstagramAuthDialog;
import com.garbelix.sdk.instagram.GPCInstagramClient;
import com.garbelix.sdk.instagram.models.GPCInstagramFriend;
import com.garbelix.sdk.kit.listener.GPCQuickLoginListener;
import com.garbelix.sdk.risk.GPCRiskManagement;
import com.garbelix.sdk.utils.common.webview.MainFrameRequest;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;
import com.syvitia.android.clashoflords2_pt.IGGPassport;
import com.syvitia.android.clashoflords2_pt.col;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import standin.server.BackendStandIn;

/**
 * The account jobs as the game joins them, against the backend stand-in: col starts the SDK, quick
 * login and the guideline's third-party scenes through Kungfu, the passport login and bind scenes as the
 * engine drives them through IGGPassport (and col passes the page's result on), the SSO token, the
 * URL bundle, the region check, the social circle and Instagram.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The running backend; tests read its received request log, set values in its state map and
     * override handlers with on.
     */
    private BackendStandIn server;
    private ActivityController<col> game;
    /**
     * Collects everything printed to System.out during a test; the game's calls into the engine
     * show up there as "engine <- " lines.
     */
    private final ByteArrayOutputStream engine = new ByteArrayOutputStream();
    /**
     * Account requests counted before the game starts, so a test can tell how many the start
     * itself made.
     */
    private long startRequests;
    /**
     * The original System.out, put back after each test.
     */
    private PrintStream out;

    @Before
    public void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        server = BackendStandIn.ensureStarted();
        // Counted before the activity is built, so the start's own account requests land above
        // this baseline.
        startRequests = accountRequests();
        out = System.out;
        System.setOut(new PrintStream(engine, true));
        game = Robolectric.buildActivity(col.class).setup();
        // The start logs the player in and hands the session to the engine.
        for (int i = 0; i < 1000 && !engine().contains("engine <- iggAccountLoginCallback("); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @After
    public void restoreOut() {
        // Puts standard output back so the output of later tests and of the runner is not
        // swallowed into the buffer.
        System.setOut(out);
    }

    /** A first start creates and logs in with the device, a second restores, an expired one is reported. */
    @Test
    public void quickLoginCreatesRestoresAndReportsExpiry() throws Exception {
        AtomicReference<GPCSession> expired = new AtomicReference<>();
        // The login delegate receives a session the SDK treats as expired; keeping it lets the
        // last step check which user was reported.
        GPCSDK.kungfu().setLoginDelegate(expired::set);
        GPCSession first = GPCSessionManager.sharedInstance().currentSession();
        assertTrue(first.isValid());
        // The start made exactly two account requests beyond the baseline taken in start().
        assertEquals(startRequests + 2, accountRequests());
        // The engine was given the same access key and user id that the current session holds.
        assertTrue(engine(), engine().contains("engine <- iggAccountLoginCallback(true, \"" + first.getAccesskey() + "\", \"" + first.getUserId() + "\")"));

        long before = accountRequests();
        GPCSession second = quickLogin();
        assertEquals(first.getUserId(), second.getUserId());
        assertEquals(first.getAccesskey(), second.getAccesskey());
        assertEquals(first.getLoginType(), second.getLoginType());
        // A restore with plenty of time left sends no account request at all.
        assertEquals(before, accountRequests());

        // Less than 30 days left: the access key is renewed with the server.
        GPCSessionManager.sharedInstance().quickCreate(first.getLoginType(), first.getUserId(), first.getAccesskey(), true,
                String.valueOf(System.currentTimeMillis() + 10 * 86_400_000L), null, "", null);
        // The session stored just above expires at now plus 10 × 86,400,000 ms, ten days ahead, so
        // this login goes to the server and comes back with a new key for the same user.
        GPCSession renewed = quickLogin();
        assertEquals(first.getUserId(), renewed.getUserId());
        assertNotEquals(first.getAccesskey(), renewed.getAccesskey());
        // After renewal, the new expiry needs no refresh as of now.
        assertFalse(GPCSessionManager.sharedInstance().shouldRefreshSession(new Date()));

        // An expiry 1000 ms in the past for user "42" makes quick login hand the session to the
        // login delegate instead of logging in.
        GPCSessionManager.sharedInstance().quickCreate(GPCSDKConstant.GPCLoginType.GPC_ACCOUNT, "42", "ak-old", true,
                String.valueOf(System.currentTimeMillis() - 1000), null, "", null);
        GPCSDK.kungfu().quickLogin(listener(new AtomicReference<>()));
        // No listener result is awaited here; settle gives the delegate call time to arrive.
        settle();
        assertEquals("42", expired.get().getUserId());
    }

    /** A rejected key or an unreadable stored time is reported as expired; a bad renewal answer or a failed bind check as an error. */
    @Test
    public void quickLoginReportsRejectedKeysAndFailedChecks() throws Exception {
        AtomicReference<GPCSession> expired = new AtomicReference<>();
        GPCSDK.kungfu().setLoginDelegate(expired::set);
        GPCSession first = GPCSessionManager.sharedInstance().currentSession();
        String tenDaysLeft = String.valueOf(System.currentTimeMillis() + 10 * 86_400_000L);

        // A key the server does not know, with ten days left, sends the renewal to the server,
        // which refuses it.
        GPCSessionManager.sharedInstance().quickCreate(first.getLoginType(), first.getUserId(), "ak-forged", true, tenDaysLeft, null, "", null);
        AtomicReference<Object> rejected = new AtomicReference<>();
        GPCSDK.kungfu().quickLogin(listener(rejected));
        await(expired);
        assertEquals("ak-forged", expired.get().getAccesskey());
        // The refusal reaches the delegate with the forged key, and the quick-login listener gets
        // neither an error nor a session.
        assertNull(rejected.get());

        // Cleared so the next await waits for a new report instead of returning at once.
        expired.set(null);
        GPCSessionManager.sharedInstance().quickCreate(first.getLoginType(), first.getUserId(), first.getAccesskey(), true, tenDaysLeft, null, "", null);
        // The real key is restored, but the raw millisecond string is written straight under
        // "time_to_verify" in the session storage. Quick login is expected to report the session
        // as expired because of this stored value.
        new LocalStorage(game.get(), GPCSessionManager.STORAGE_NAME).writeString("time_to_verify", tenDaysLeft);
        GPCSDK.kungfu().quickLogin(listener(new AtomicReference<>()));
        await(expired);
        assertEquals(first.getUserId(), expired.get().getUserId());

        try {
            // The verify endpoint now answers success with empty data, which quick login turns
            // into error 111905.
            server.on("/account/access_token/verify", req -> "{\"error\":{\"code\":0},\"data\":{}}");
            GPCSessionManager.sharedInstance().quickCreate(first.getLoginType(), first.getUserId(), first.getAccesskey(), true, tenDaysLeft, null, "", null);
            AtomicReference<Object> malformed = new AtomicReference<>();
            GPCSDK.kungfu().quickLogin(listener(malformed));
            await(malformed);
            assertEquals("111905", ((GPCException) malformed.get()).getCode());

            // The guest binding check gets a null answer from the handler and the stored key is
            // empty, so quick login must fail with a code starting with 1106.
            server.on("/account/binding/guest", req -> null);
            GPCSessionManager.sharedInstance().quickCreate(first.getLoginType(), first.getUserId(), "", true, tenDaysLeft, null, "", null);
            // Guest-member creations are counted first, to show afterwards that the failed check
            // did not create a new guest.
            long created = server.received.stream().filter(r -> r.contains("/account/member/guest")).count();
            AtomicReference<Object> unchecked = new AtomicReference<>();
            GPCSDK.kungfu().quickLogin(listener(unchecked));
            await(unchecked);
            assertTrue(String.valueOf(unchecked.get()), ((GPCException) unchecked.get()).getCode().startsWith("1106"));
            assertEquals(created, server.received.stream().filter(r -> r.contains("/account/member/guest")).count());
        } finally {
            // The server is stopped after the overridden handlers; the next test's start() calls
            // ensureStarted again.
            BackendStandIn.stop();
        }
    }

    /** The engine's passport bind and login through IGGPassport, and the bind list it gets. */
    @Test
    public void passportBindAndLoginThroughIGGPassport() throws Exception {
        GPCSession guest = GPCSessionManager.sharedInstance().currentSession();

        // onLodUser makes the game clear the engine's bind info.
        IGGPassport.onLodUser();
        settle();
        assertTrue(engine(), engine().contains("engine <- clearBindInfo()"));

        IGGPassport.onBindIGGAccount();
        // The bind page opens with request code 19003. Answering it with the token for an address
        // binds that address to the current guest, and the engine then gets the bind info and a
        // success callback.
        pageAnswers(19003, passportToken("ann@example.com"));
        assertTrue(engine(), engine().contains("engine <- addAccountBindInfo(3, \"ann@example.com\")"));
        assertTrue(engine(), engine().contains("engine <- iggAccountBingCallback(true)"));

        IGGPassport.onOpenIGGAccountLogin();
        // The login page opens with request code 19002. An address not yet tied to any user makes
        // the game ask the engine to confirm creating a new account.
        pageAnswers(19002, passportToken("bob@example.com"));
        assertTrue(engine(), engine().contains("engine <- onConfirmCreateAndLoginIGGAccount()"));
        IGGPassport.onConfirmCreateAndLoginIGGAccount();
        settle();
        GPCSession bob = GPCSessionManager.sharedInstance().currentSession();
        // After confirming, the current session belongs to a new user, not to the guest.
        assertNotEquals(guest.getUserId(), bob.getUserId());
        assertTrue(engine(), engine().contains("engine <- iggAccountLoginCallback(true, \"" + bob.getAccesskey() + "\", \"" + bob.getUserId() + "\")"));

        IGGPassport.onOpenIGGAccountLogin();
        pageAnswers(19002, passportToken("ann@example.com"));
        // Logging in with the address bound earlier makes the game ask the engine to confirm
        // switching to the guest's user id.
        assertTrue(engine(), engine().contains("engine <- onConfirmLoginIGGAccount(\"" + guest.getUserId() + "\")"));
        IGGPassport.onConfirmLoginIGGAccount();
        settle();
        // After confirming, the session is back on the guest user.
        assertEquals(guest.getUserId(), GPCSessionManager.sharedInstance().currentSession().getUserId());
    }

    /** A third-party account bound through the guideline's bind scene then logs in to the same user; the code's own errors. */
    @Test
    public void thirdPartyBindThenLoginThroughGuideline() throws Exception {
        try {
            // start on a GPCLogin with no delegate is expected to throw. The AssertionError after
            // it is an Error, not an Exception, so the catch below cannot swallow it when nothing
            // is thrown.
            new GPCLogin(game.get()).start((e, s) -> { });
            throw new AssertionError("a login without a delegate must be refused");
        } catch (Exception expected) {
            assertEquals("loginDelegate is null", expected.getMessage());
        }
        GPCSession guest = GPCSessionManager.sharedInstance().currentSession();
        GPCAccountManagementGuideline guideline = GPCSDK.kungfu().getPreparedAccountManagementGuideline();

        AtomicReference<Object> bound = new AtomicReference<>();
        // Binds the profile with platform "facebook" and token "fb-7"; the callback stores the
        // error if one occurred, else the user id.
        guideline.getAccountBindScene(null).getThirdPartyAccountBindingScene()
                .bind(profile("facebook", "fb-7"), (e, userId) -> bound.set(e.isOccurred() ? e : userId));
        await(bound);
        assertEquals(guest.getUserId(), bound.get());

        AtomicReference<Object> login = new AtomicReference<>();
        // Logging in with the same profile lands on the guest user it was bound to, and the
        // session keeps the third-party id.
        guideline.getAccountLoginScene(null).getThirdPartyAccountLoginScene()
                .login(profile("facebook", "fb-7"), (e, session) -> login.set(e.isOccurred() ? e : session));
        await(login);
        assertEquals(guest.getUserId(), ((GPCSession) login.get()).getUserId());
        assertEquals("fb-7", ((GPCSession) login.get()).getThirdPlatformId());

        AtomicReference<Object> empty = new AtomicReference<>();
        // An empty token is refused with error 110404.
        guideline.getAccountLoginScene(null).getThirdPartyAccountLoginScene()
                .login(profile("facebook", ""), (e, session) -> empty.set(e));
        await(empty);
        assertEquals("110404", ((GPCException) empty.get()).getCode());
    }

    /** The passport page loads the sign-in URL from the config, ends with the token of /embed/result, and a load error ends it as a failure. */
    @Test
    public void passportPageResultAndLoadError() throws Exception {
        // The account base URL comes from the local config, so the checks below do not fix a host.
        String account = ModulesManager.getLocalConfigManager().getWebUrl("account").URL();
        IGGPassport.onOpenIGGAccountLogin();
        // The game only records the page it started for result, so the test builds that page from
        // the same intent.
        Intent login = shadowOf(game.get()).getNextStartedActivityForResult().intent;
        GPCPassportWebViewActivity page = Robolectric.buildActivity(GPCPassportWebViewActivity.class, login).setup().get();
        WebView web = page.webViewLayout.getWebView();
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(account + "/embed/entry?scenario=sign_in&timezone="));
        String token = passportToken("cy@example.com");
        // Feeding the result URL with code 0 to the page's web client ends the page with success.
        // is_new_user=1 then makes the game ask the engine to confirm creating an account.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, account + "/embed/result?code=0&msg=ok&token=" + token + "&is_new_user=1");
        assertTrue(page.isFinishing());
        assertEquals(GPCPassportLoginManager.RESULT_CODE_SUCEESS, shadowOf(page).getResultCode());
        // The page's result code and intent are handed back to the game by hand with
        // receiveResult.
        shadowOf(game.get()).receiveResult(login, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        settle();
        assertTrue(engine(), engine().contains("engine <- onConfirmCreateAndLoginIGGAccount()"));

        IGGPassport.onBindIGGAccount();
        Intent bind = shadowOf(game.get()).getNextStartedActivityForResult().intent;
        GPCPassportWebViewActivity failing = Robolectric.buildActivity(GPCPassportWebViewActivity.class, bind).setup().get();
        WebView web2 = failing.webViewLayout.getWebView();
        assertTrue(shadowOf(web2).getLastLoadedUrl().startsWith(account + "/embed/entry?scenario=bind&timezone="));
        // A 502 on the main-frame request of the login page ends the bind page with the failed
        // result, and the game then reports the bind as failed to the engine.
        shadowOf(web2).getWebViewClient().onReceivedHttpError(web2, new MainFrameRequest(account + "/embed/login/index"),
                new WebResourceResponse("text/html", "utf-8", 502, "Bad Gateway", null, null));
        assertTrue(failing.isFinishing());
        assertEquals(GPCPassportLoginManager.RESULT_CODE_FAILED, shadowOf(failing).getResultCode());
        shadowOf(game.get()).receiveResult(bind, shadowOf(failing).getResultCode(), shadowOf(failing).getResultIntent());
        settle();
        assertTrue(engine(), engine().contains("engine <- iggAccountBingCallback(false)"));
    }

    /** Friends registered once from a network, the players among them suggested, players found by platform ids. */
    @Test
    public void socialCircleRegisterSuggestAndFind() throws Exception {
        // The user logged in at start, who is given the first contact's network id below.
        GPCSession ann = GPCSessionManager.sharedInstance().currentSession();
        GPCAccountManagementGuideline guideline = GPCSDK.kungfu().getPreparedAccountManagementGuideline();
        AtomicReference<Object> result = new AtomicReference<>();
        // Binds "fb-ann" to the starting user, which makes the first contact a known player.
        guideline.getAccountBindScene(null).getThirdPartyAccountBindingScene().bind(profile("facebook", "fb-ann"), (e, id) -> result.set(id));
        await(result);
        result.set(null);
        // createAndLogin switches to a new user with another id; the friends registered below
        // belong to that user.
        guideline.getAccountLoginScene(null).getThirdPartyAccountLoginScene().createAndLogin(profile("facebook", "fb-me"), (e, me) -> result.set(me));
        await(result);

        GPCAcceptedNetwork facebook = new GPCAcceptedNetwork();
        facebook.name = "facebook";
        ArrayList<GPCAcceptedNetworkUser> users = new ArrayList<>();
        users.add(GPCAcceptedNetworkUser.mobileContactUser("Ann", "fb-ann"));
        users.add(GPCAcceptedNetworkUser.mobileContactUser("Zed", "fb-zed"));
        GPCSocialCircle circle = new GPCSocialCircle();
        List<GPCException> registered = new CopyOnWriteArrayList<>();
        // Registers two contacts under the network; only the first is bound to a player.
        circle.registerFriends(facebook, users, new Listener(registered, null));
        await(registered);
        // isNone on the first result means the registration reported no error.
        assertTrue(registered.get(0).isNone());
        // The second result is read right after this call with no wait, so the refusal of the
        // repeat, code 112006, is expected before registerFriends returns.
        circle.registerFriends(facebook, users, new Listener(registered, null));
        assertEquals("112006", registered.get(1).getCode());

        AtomicReference<List<GPCSocialCircleSuggestion>> suggested = new AtomicReference<>();
        // This listener gets a found reference; the registering calls above passed null for it.
        circle.findPeoplePlayerMayKnow(new Listener(registered, suggested));
        await(suggested);
        // Only the bound contact is suggested, carrying the nickname from the contact list under
        // that network.
        assertEquals(1, suggested.get().size());
        assertEquals(ann.getUserId(), suggested.get().get(0).getUserId());
        assertEquals("Ann", suggested.get().get(0).getConnectionByNetwork(facebook).getNickname());

        AtomicReference<List<GPCAccountRelationship>> found = new AtomicReference<>();
        // Looking up both platform ids returns only the one that belongs to a player.
        circle.findFriendsComeFrom(facebook).find(Arrays.asList("fb-ann", "fb-zed"), (e, list) -> found.set(list));
        await(found);
        assertEquals(1, found.get().size());
        assertEquals(ann.getUserId(), found.get().get(0).getUserId());
    }

    /** A valid cached token needs no request; else a new one is fetched and stored; a failure keeps the old one. */
    @Test
    public void webSSOTokenCachedFetchedAndKept() throws Exception {
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        String cached = ssoToken(session);
        // The token for the session from the start came from the cache: no sso_token request
        // reached the server.
        assertFalse(server.received.stream().anyMatch(r -> r.contains("/account/sso_token")));

        // The stored session now carries a token the code treats as stale, so the next request
        // fetches a new one.
        GPCSession stale = GPCSessionManager.sharedInstance().quickCreate(session.getLoginType(), session.getUserId(),
                session.getAccesskey(), true, String.valueOf(System.currentTimeMillis() + 86_400_000L), null, "",
                new GPCSSOToken("sso-stale", 1, session.getAccesskey()));
        String fetched = ssoToken(stale);
        assertNotEquals(cached, fetched);
        assertTrue(server.received.stream().anyMatch(r -> r.contains("/account/sso_token")));
        // The fetched token is also written to the stored session, as restoreAsCurrent shows.
        assertEquals(fetched, GPCSessionManager.sharedInstance().restoreAsCurrent().getWebSSOToken());

        // The server does not accept this user and key, so the fetch fails and the old token
        // "sso-old" is kept and returned.
        GPCSession unknown = GPCSessionManager.sharedInstance().quickCreate(session.getLoginType(), "7", "ak-unknown", true,
                String.valueOf(System.currentTimeMillis() + 86_400_000L), null, "", new GPCSSOToken("sso-old", 1, "ak-unknown"));
        assertEquals("sso-old", ssoToken(unknown));
        AtomicReference<GPCException> error = new AtomicReference<>();
        // A fresh session with an empty key reports an error through the callback.
        GPCSession none = new GPCSession();
        none.setAccesskey("");
        none.requestSSOTokenForWeb("test", (e, token) -> error.set(e));
        settle();
        assertTrue(error.get().isOccurred());
    }

    /** The service and payment live-chat pages, from the config's goto URL, the game id, the SSO token and game info. */
    @Test
    public void urlBundleCarriesGameAndToken() throws Exception {
        String token = ssoToken(GPCSessionManager.sharedInstance().currentSession());
        String base = ModulesManager.getLocalConfigManager().getWebUrl("goto").URL();
        String gameId = GPCSDK.kungfu().getGameId();
        AtomicReference<String> service = new AtomicReference<>();
        AtomicReference<String> livechat = new AtomicReference<>();
        GPCSDK.kungfu().getPreparedURLBundle().serviceURL((e, url) -> service.set(url));
        GPCSDK.kungfu().getPreparedURLBundle().paymentLivechatURL((e, url) -> livechat.set(url));
        settle();
        // The service URL is built from the base, /game/service/ and the game id, followed by
        // mobile, login, the SSO token and dev_ver in that order.
        assertTrue(service.get(), service.get().startsWith(base + "/game/service/" + gameId + "?mobile=1&login=1&sso_token=" + token + "&dev_ver="));
        // game_info is URL-encoded, so its "version:" prefix appears as version%3A.
        assertTrue(service.get(), service.get().contains("&game_info=version%3A"));
        // The payment chat URL puts reset_access_mode=1 before the token and the game info.
        assertTrue(livechat.get(), livechat.get().startsWith(base + "/game/livechat/" + gameId + "/payment?reset_access_mode=1&sso_token=" + token + "&game_info="));
    }

    /** The region comes from the server and is cached; the cache is refreshed behind; "OTHER" when the request fails. */
    @Test
    public void regionFromServerCachedAndOtherOnFailure() throws Exception {
        GPCRiskManagement risk = GPCSDK.kungfu().getPreparedRiskManagement();
        // server.state sets the region the backend returns.
        server.state.put("risk.region", "KR");
        assertEquals("KR", region(risk));
        server.state.put("risk.region", "JP");
        // This call returns the cached "KR" although the server now says "JP". region() settles
        // once more after the answer, which lets the refresh behind store "JP" for the next call.
        assertEquals("KR", region(risk));
        assertEquals("JP", region(risk));

        // Removing the cached region and stopping the server leaves nothing to answer from, so the
        // result falls back to "OTHER".
        new LocalStorage(game.get(), GPCRiskManagement.REGION_CACHE_NAME).remove(GPCRiskManagement.REGION_CURRENT_KEY);
        BackendStandIn.stop();
        try {
            assertEquals("OTHER", region(risk));
        } finally {
            // The field is reassigned from ensureStarted so it refers to the running server.
            server = BackendStandIn.ensureStarted();
        }
    }

    /** The auth dialog takes the token from the callback URL; the API client reads the follows with it. */
    @Test
    public void instagramTokenFromCallbackThenFriends() throws Exception {
        AtomicReference<String> token = new AtomicReference<>();
        // The dialog's auth URL points at the local backend.
        GPCInstagramAuthDialog dialog = new GPCInstagramAuthDialog(game.get(), "http://127.0.0.1:" + BackendStandIn.PORT + "/instagram/oauth",
                new GPCInstagramAuthDialog.OAuthDialogListener() {
                    @Override
                    public void onComplete(String accessToken) {
                        token.set(accessToken);
                    }

                    @Override
                    public void onError(String error) {
                        token.set("error " + error);
                    }
                });
        dialog.show();
        // The web client claims the callback URL by returning true, takes the token after
        // #access_token= and closes the dialog.
        assertTrue(shadowOf(dialog.webView).getWebViewClient()
                .shouldOverrideUrlLoading(dialog.webView, GPCInstagramClient.callbackUrl + "#access_token=ig-1"));
        assertEquals("ig-1", token.get());
        assertFalse(dialog.isShowing());

        GPCInstagramApiClient client = new GPCInstagramApiClient(token.get());
        // baseUrl is pointed at the local backend before the request.
        client.baseUrl = "http://127.0.0.1:" + BackendStandIn.PORT + "/instagram/v1";
        AtomicReference<List<GPCInstagramFriend>> friends = new AtomicReference<>();
        client.requestFriends((e, list) -> friends.set(list));
        await(friends);
        assertEquals(2, friends.get().size());
        // The first friend's name starts with a non-ASCII letter, which checks that the reply's
        // text comes through intact.
        assertTrue(friends.get().get(0).fullName, friends.get().get(0).fullName.startsWith("Zoë "));
    }

    // --- helpers

    private static final class Listener implements GPCSocialCircleListener {
        /**
         * registered collects every registration result in arrival order; found receives
         * suggestions and is null for listeners used only for registering.
         */
        private final List<GPCException> registered;
        private final AtomicReference<List<GPCSocialCircleSuggestion>> found;

        Listener(List<GPCException> registered, AtomicReference<List<GPCSocialCircleSuggestion>> found) {
            this.registered = registered;
            this.found = found;
        }

        @Override
        public void onFindingFinished(GPCException exception, List<GPCSocialCircleSuggestion> suggestions) {
            // The exception is not kept; only the suggestions are.
            found.set(suggestions);
        }

        @Override
        public void onRegisteringFinished(GPCException exception) {
            registered.add(exception);
        }
    }

    /**
     * Runs up to 100 settle rounds (about 30 s of sleeping) until the list has an entry. It
     * returns quietly on timeout and leaves the caller's checks to fail.
     */
    private static void await(List<?> results) throws Exception {
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            settle();
        }
    }

    /**
     * Builds a profile with only the platform and the token set.
     */
    private static GPCThirdPartyAuthorizationProfile profile(String platform, String token) {
        GPCThirdPartyAuthorizationProfile profile = new GPCThirdPartyAuthorizationProfile();
        profile.setPlatform(platform);
        profile.setToken(token);
        return profile;
    }

    /**
     * The same wait as for a list, until the reference holds a value.
     */
    private static void await(AtomicReference<?> result) throws Exception {
        for (int i = 0; i < 100 && result.get() == null; i++) {
            settle();
        }
    }

    /**
     * Asks for the cached region, waits for it, then settles once more so that work continuing
     * after the answer, such as the refresh behind, finishes before the next call.
     */
    private String region(GPCRiskManagement risk) throws Exception {
        AtomicReference<String> region = new AtomicReference<>();
        risk.getCachedRegion(game.get(), (e, r) -> region.set(r));
        for (int i = 0; i < 100 && region.get() == null; i++) {
            settle();
        }
        settle();
        return region.get();
    }

    /**
     * Runs a quick login and returns the session. An error or a timeout (null) fails with an
     * AssertionError naming what came back.
     */
    private GPCSession quickLogin() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        GPCSDK.kungfu().quickLogin(listener(result));
        for (int i = 0; i < 100 && result.get() == null; i++) {
            settle();
        }
        if (!(result.get() instanceof GPCSession)) {
            throw new AssertionError("quick login: " + result.get());
        }
        return (GPCSession) result.get();
    }

    /**
     * Adapts a quick-login listener to store whichever of error or session arrives, so callers can
     * wait for any outcome.
     */
    private static GPCQuickLoginListener listener(AtomicReference<Object> result) {
        return new GPCQuickLoginListener() {
            @Override
            public void OnError(GPCException e) {
                result.set(e);
            }

            @Override
            public void OnLoggedIn(GPCSession session) {
                result.set(session);
            }
        };
    }

    /**
     * Requests a web SSO token and returns it, or "error " plus the error code, or null if nothing
     * arrived within about 30 s.
     */
    private String ssoToken(GPCSession session) throws Exception {
        AtomicReference<String> token = new AtomicReference<>();
        session.requestSSOTokenForWeb("test", (e, t) -> token.set(e.isOccurred() ? "error " + e.getCode() : t));
        for (int i = 0; i < 100 && token.get() == null; i++) {
            settle();
        }
        return token.get();
    }

    /** The token that the passport page's sign-in gives for the address. */
    private static String passportToken(String email) throws Exception {
        // Reads the data.token field of the sign-in response; the address goes into the query
        // unencoded.
        try (InputStream in = new URL("http://127.0.0.1:" + BackendStandIn.PORT + "/embed/sign_in?email=" + email).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("token");
        }
    }

    /** The passport page that the game opened ends with the token, and its result reaches col. */
    private void pageAnswers(int requestCode, String token) throws Exception {
        // Takes the next activity the game started for result and checks its request code and that
        // it is the passport page.
        org.robolectric.shadows.ShadowActivity.IntentForResult page = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(requestCode, page.requestCode);
        Intent started = page.intent;
        assertEquals("com.garbelix.sdk.account.passport.view.GPCPassportWebViewActivity", started.getComponent().getClassName());
        // The page's result is built by hand with the token, is_new_user false and exception code
        // "0". It is delivered with the success code, so the game handles it as a finished
        // sign-in.
        Intent data = new Intent().putExtra(GPCPassportLoginManager.KEY_TOKEN, token)
                .putExtra(GPCPassportLoginManager.KEY_IS_NEW_USER, false)
                .putExtra(GPCPassportLoginManager.KEY_EXCEPTION_CODE, "0");
        shadowOf(game.get()).receiveResult(started, GPCPassportLoginManager.RESULT_CODE_SUCEESS, data);
        settle();
    }

    /**
     * Counts the logged requests whose line contains "/account/".
     */
    private long accountRequests() {
        return server.received.stream().filter(r -> r.contains("/account/")).count();
    }

    private String engine() {
        return engine.toString();
    }

    /**
     * Ten rounds of running the main looper's queued tasks with a 30 ms sleep, about 300 ms in
     * all, so that replies posted back to the main thread get handled.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }
}
