/*
 * Drives the SDK's push flow end to end under Robolectric. Each test launches the col activity,
 * waits for the SDK to start, usually logs in, and then checks what the backend server recorded in
 * its "push.devices" and "push.opened" maps. Registration progress is read from a receiver that
 * gathers every push-service state broadcast into states. Tokens and messages are fed in by
 * starting MyFirebaseMessagingService with a built intent, and await idles the main looper so that
 * posted work runs. Setup needs the server up before the activity is built, and stopGame tears
 * down both the activity and the SDK.
 */
package com.garbelix.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.security.keystore2.AndroidKeyStoreStandIn;

import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.GPCSDKConstant.PushMessageBusinessType;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.backgroundcheck.SDKActivityStatistics;
import com.syvitia.android.clashoflords2_pt.MyFirebaseMessagingService;
import com.syvitia.android.clashoflords2_pt.R;
import com.syvitia.android.clashoflords2_pt.col;
import com.syvitia.android.clashoflords2_pt.payV2;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.BackendStandIn;

/** The push jobs as the SDK joins them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Obtained through ensureStarted; its state map and its list of received requests are what the
     * assertions read.
     */
    private BackendStandIn server;
    private Application app;
    /**
     * Each state extra from a push-service state broadcast, in arrival order; a broadcast without
     * the extra adds 0.
     */
    private final List<Integer> states = new ArrayList<>();
    private ActivityController<col> game;
    private String userId;

    /**
     * Polls up to 500 times, each pass idling the main looper and then sleeping 10 ms. The
     * condition is checked once more at the end, so one met on the last pass still passes; a
     * failure reports the label.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> devices() {
        // Maps each registered token to the user id it was registered for, as
        // registersRefreshesAndUnregistersTheDevice asserts.
        return (Map<String, String>) server.state.get("push.devices");
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> opened() {
        // Maps a message id to the state string the server last recorded for it.
        return (Map<String, String>) server.state.get("push.opened");
    }

    @Before
    public void startGame() throws Exception {
        AndroidKeyStoreStandIn.install();
        // The server and the key store are prepared before the activity is built, because the SDK
        // starts during setup().
        server = BackendStandIn.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // The message center is a process singleton: forget a receiver left on an earlier test's application.
        GPCNotificationMessageCenter.sharedInstance().setIfReg(false);
        game = Robolectric.buildActivity(col.class).setup();
        // setup() returns before the asynchronous SDK start completes, so the test waits for both
        // the app config and the module manager.
        await("SDK started", () -> GPCSDK.kungfu().appConfig != null && ModulesManager.isInited());
        // Only broadcasts sent after this registration reach states.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra(BasePushNotification.PUSH_SERVICE_STATE_EXTRA_KEY, 0));
            }
        }, new IntentFilter(BasePushNotification.PUSH_SERVICE_STATE_ACTION), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void stopGame() {
        // The activity is torn down before the SDK, so every test starts from a fresh SDK
        // instance.
        game.pause().stop().destroy();
        GPCSDK.kungfu().destroy();
    }

    /** The start logs the player in; the engine answers with the user id, which starts the SDK's push. */
    private BasePushNotification login() throws Exception {
        await("logged in", () -> GPCSessionManager.sharedInstance().currentSession() != null
                && GPCSessionManager.sharedInstance().currentSession().isValid());
        // The condition is re-read after the wait; the session has been checked for null and
        // validity by then.
        userId = GPCSessionManager.sharedInstance().currentSession().getUserId();
        payV2.setIggID(userId);
        // This is the same push object whose registrationId and currentRegistrationId() the tests
        // compare against the server.
        return GPCSDK.kungfu().mainStub.getPushStub().pushNotification;
    }

    private void deliver(Intent intent) {
        // Creates the service with the intent and runs one start command; effects the service
        // posts need a later await to run.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /** After login the SDK registers the FCM token, a new token re-registers, the SDK end unregisters. */
    @Test
    public void registersRefreshesAndUnregistersTheDevice() throws Exception {
        // Read before login so it is the token the SDK will register.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        BasePushNotification push = login();
        await("registered", () -> states.contains(1));
        assertEquals(userId, devices().get(token));
        // The server record can appear before the push object stores the id, so this is awaited
        // separately.
        await("stored", () -> token.equals(push.currentRegistrationId()));

        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-refreshed"));
        await("re-registered", () -> userId.equals(devices().get("fcm-refreshed")));
        // Registering the refreshed token drops the old token from the server's device map.
        assertNull(devices().get(token));
        assertEquals("fcm-refreshed", push.registrationId);

        // Ending the SDK sends the unregistration, seen as state 2; stopGame destroys the SDK
        // again afterwards.
        GPCSDK.kungfu().destroy();
        await("unregistered", () -> states.contains(2));
        assertFalse(devices().containsKey("fcm-refreshed"));
    }

    /** A message shows a notification, reaches the in-app listener and is marked. */
    @Test
    public void messageIsShownPassedToListenersAndMarked() throws Exception {
        List<String> sdk = new ArrayList<>();
        List<String> crm = new ArrayList<>();
        GPCNotificationMessageCenter center = GPCNotificationMessageCenter.sharedInstance();
        // SDK messages are recorded as "mqId:content" and TSNative messages as content only, so
        // each check shows which listener got the message.
        center.addPushMessageLister(PushMessageBusinessType.SDK, (info, content) -> sdk.add(info.getMqId() + ":" + content));
        center.addPushMessageLister(PushMessageBusinessType.TSNative, (info, content) -> crm.add(content));

        // With the game in the background the message posts a notification, unlike in
        // messageDisplayRules.
        game.pause().stop(); // the player has left the game
        SDKActivityStatistics.sharedInstance().setCount(0); // not counting activities earlier tests left started
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("msg", "Your castle is under attack").putExtra("m_qid", "501"));
        await("marked arrived", () -> "2".equals(opened().get("501")));
        // Listener callbacks are posted to the main looper, so it is idled again before the lists
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("501:Your castle is under attack"), sdk);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("1", posted.get(0).getChannelId());
        assertEquals("Your castle is under attack", shadowOf(posted.get(0)).getContentText());
        assertEquals(app.getString(R.string.app_name), shadowOf(posted.get(0)).getContentTitle());
        // The intent saved in the notification's tap action is later fed to the game as the tap
        // itself.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals("501", open.getStringExtra("messageId"));

        // The m_crm extra sends the JSON to the TSNative listener, and no second notification is
        // posted: the count stays 1.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("msg", "crm").putExtra("m_qid", "502").putExtra("m_crm", "{\"ticket\":7}"));
        await("crm marked", () -> opened().containsKey("502"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("{\"ticket\":7}"), crm);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        // The tap brings the game forward, which reports the message opened.
        game.newIntent(open).start().resume();
        await("opened", () -> "3".equals(opened().get("501")));
        // The report empties messageId on the delivered intent object itself.
        assertEquals("", open.getStringExtra("messageId"));
    }

    private long requests(String path) {
        // Matches by substring, so a request counts whenever its text contains the path anywhere.
        return server.received.stream().filter(r -> r.contains(path)).count();
    }

    /** A repeat registration is throttled until the session is invalidated; a failed one keeps the stored token. */
    @Test
    public void registrationThrottleSessionResetAndFailure() throws Exception {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        BasePushNotification push = login();
        await("registered", () -> states.contains(1));
        // Baseline after the first registration. Traced: if this is n, the throttled call adds
        // nothing and the call after invalidation adds one, giving n + 1.
        long sent = requests("/common/push/register_device");

        push.register(token, "");
        ModulesManager.notificationCenter().postNotification(new GPCNotification("session_has_been_invalid", null));
        // Invalidating the session leaves the stored token in place.
        assertEquals(token, push.registrationId);
        push.register(token, "");
        // Two state-1 broadcasts in total: the first registration and the one after invalidation.
        await("registered again", () -> states.stream().filter(s -> s == 1).count() == 2);
        assertEquals(sent + 1, requests("/common/push/register_device"));

        // With the server stopped, the refresh fails with state -1, and the stored id stays the
        // old token rather than "fcm-lost".
        BackendStandIn.stop();
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-lost"));
        await("failed", () -> states.contains(-1));
        assertEquals(token, push.currentRegistrationId());
    }

    private Intent message(String qid, String msg) {
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("msg", msg).putExtra("m_qid", qid);
    }

    /** No notification while the game is in front; messages for other sources are dropped unmarked. */
    @Test
    public void messageDisplayRules() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The game is still resumed here, so these messages arrive while it is in front.
        deliver(message("601", "Welcome back"));
        // Any m_source value, here "1", marks the message for another module; it is neither marked
        // nor shown.
        deliver(message("603", "For another module").putExtra("m_source", "1"));
        deliver(message("604", "Troops trained"));
        await("marked in front", () -> "5".equals(opened().get("601")) && "5".equals(opened().get("604")));
        // Checked after 601 and 604 were marked, which gives 603 the same time to have been
        // marked.
        assertFalse(opened().containsKey("603"));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    /** A tap that launches the game is reported once the SDK has started. */
    @Test
    public void aTapThatLaunchesTheGameIsReported() throws Exception {
        stopGame();
        // A launch intent that carries a message id counts as a tap. The @After teardown destroys
        // this rebuilt activity too.
        game = Robolectric.buildActivity(col.class, new Intent().putExtra("messageId", "4711").putExtra("messageState", "2")).setup();
        await("reported", () -> "3".equals(opened().get("4711")));
    }

    /** Only a message opened from the background is reported (as 3); before the SDK starts it is queued. */
    @Test
    public void openedReportRulesAndQueue() throws Exception {
        // State "5" is not reported, while state "2" is reported as "3".
        GPCMessageMarker.onMessageUpdateState(app, new Intent().putExtra("messageId", "701").putExtra("messageState", "5"));
        GPCMessageMarker.onMessageUpdateState(app, new Intent().putExtra("messageId", "700").putExtra("messageState", "2"));
        await("reported", () -> "3".equals(opened().get("700")));
        assertFalse(opened().containsKey("701"));

        // With the modules torn down, the report is stored in the "gpc_legacy_tasks" preferences
        // instead of being sent.
        ModulesManager.onDestroy();
        GPCMessageMarker.onMessageUpdateState(app, new Intent().putExtra("messageId", "702").putExtra("messageState", "2"));
        Map<String, ?> queued = app.getSharedPreferences("gpc_legacy_tasks", Context.MODE_PRIVATE).getAll();
        assertEquals(1, queued.size());
        String task = queued.values().iterator().next().toString();
        // The stored task names MessageRead and carries the message id.
        assertTrue(task, task.contains("MessageRead") && task.contains("702"));
    }
}
