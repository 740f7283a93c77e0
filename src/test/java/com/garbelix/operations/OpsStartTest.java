/*
 * Robolectric tests of the ops SDK's application-level wiring. The first builds an activity and
 * checks that ActivityRegistry and SDKActivityStatistics both count it while it lives and drop it
 * after destroy, and that of two sync broadcasts only the first one's values stick. The second
 * adds a PrimeMembership module whose foreground state the test switches, and checks that a push
 * tagged for that module is handled in game or shown as a notification. The push goes both
 * straight to the SDK and through the game's FCM service. The third checks that the game's proxy
 * reports the game id and the user id set on payV2.
 */
package com.garbelix.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.base.RunningTimeConfiguration;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.primemembership.PrimeMembership;
import com.garbelix.util.backgroundcheck.SDKActivityStatistics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.android.clashoflords2_pt.MyFirebaseMessagingService;
import com.syvitia.android.clashoflords2_pt.payV2;

import dialognotification.ActivityRegistry;

/** Ops SDK start (from ColApplication) and the game's proxy; push routing to an ops module. */
@RunWith(RobolectricTestRunner.class)
public class OpsStartTest {

    @After
    public void closeActivities() {
        OpsTestHost.closeAll();
    }

    @Test
    public void startKeepsActivitiesAndTakesTheSdkSync() {
        Application app = RuntimeEnvironment.getApplication();
        // The count is compared with its value before the activity, so the test does not depend on
        // a starting count.
        int before = SDKActivityStatistics.sharedInstance().getCount();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ActivityRegistry.sActivities.contains(game.get()));
        assertEquals(before + 1, SDKActivityStatistics.sharedInstance().getCount());

        app.sendBroadcast(new Intent(OperationsSDKApplication.GPCSDK_SYNCHRONIZE.ACTION_GPC_SYNCHRONIZE).setPackage(app.getPackageName())
                .putExtra("data", "{\"v\":\"1\",\"serverTimestamp\":1700000000123,\"underDeviceStandbyTime\":42,\"metaConfig\":\"{\\\"a\\\":1}\"}"));
        // The second broadcast, v 2 with timestamp 1, is expected not to replace the first one's
        // values.
        app.sendBroadcast(new Intent(OperationsSDKApplication.GPCSDK_SYNCHRONIZE.ACTION_GPC_SYNCHRONIZE).setPackage(app.getPackageName())
                .putExtra("data", "{\"v\":\"2\",\"serverTimestamp\":1}"));
        // Broadcasts are delivered on the main looper, so it is idled before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1700000000123L, RunningTimeConfiguration.getInstance().getSyncConfigration().getServerTimestamp());
        // The meta config is stored as the unescaped JSON string {"a":1}.
        assertEquals("{\"a\":1}", RunningTimeConfiguration.getInstance().getSyncConfigration().getMetaConfig());

        // The activity is taken through pause and stop to destroy; only after destroy is it
        // expected to be gone from both counts.
        game.pause().stop().destroy();
        assertFalse(ActivityRegistry.sActivities.contains(game.get()));
        assertEquals(before, SDKActivityStatistics.sharedInstance().getCount());
    }

    @Test
    public void aModulesPushIsHandledInGameOrNotified() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> seen = new ArrayList<>();
        OperationsSDK sdk = OperationsSDK.sharedInstance();
        // An array, so the anonymous module can read a value the test changes later.
        boolean[] foreground = {true};
        sdk.modules().add(new PrimeMembership() {
            @Override
            public boolean isAppInForeground(Context application) {
                return foreground[0];
            }

            @Override
            public void notification(Application application, NotificationConfig config) {
                seen.add("notification " + config.getTitle());
            }

            @Override
            public void handleNotificationInGame(Application application, NotificationConfig config) {
                seen.add("in game " + config.getContent());
            }
        });
        Map<String, String> push = new HashMap<>();
        // m_source 1 with the m_prime_membership key routes the push to the module; msg becomes
        // the content and m_title the title, as the assertions show.
        push.put("m_source", "1");
        push.put("m_prime_membership", "{\"cmd\":1}");
        push.put("msg", "hello");
        push.put("m_title", "Prime");

        // Returns true when a module took the push; a foreground app gives the in-game handling
        // only.
        assertTrue(sdk.didReceiveRemoteNotifications(app, push, new OperationsSDKNotificationConfig()));
        assertEquals("[in game hello]", seen.toString());

        // The game's FCM service sets its proxy, turns in-game notifications on and hands the push over.
        Bundle fcm = new Bundle();
        // RemoteMessage is built from a Bundle, so the same push is copied into one.
        for (Map.Entry<String, String> e : push.entrySet()) {
            fcm.putString(e.getKey(), e.getValue());
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(fcm));
        // The service path adds a notification and then an in-game handling, after the entry from
        // the direct call.
        assertEquals("[in game hello, notification Prime, in game hello]", seen.toString());
        // The service also installs a proxy that reports payV2.GameId.
        assertEquals(payV2.GameId, CompatProxyManager.sharedInstance().getProxy().getGameId());

        foreground[0] = false;
        seen.clear();
        // In the background, and with a null config, only the notification is shown.
        sdk.didReceiveRemoteNotifications(app, push, null);
        assertEquals("[notification Prime]", seen.toString());

        push.put("m_source", "2");
        // Source 2 is not routed to the module, so the SDK reports the push as not handled.
        assertFalse(sdk.didReceiveRemoteNotifications(app, push, null));
        // In-game handling is turned off and the module added above is removed, because the SDK's
        // shared instance outlives this test.
        sdk.setNotificationsEnabledInGame(false);
        sdk.modules().remove(sdk.modules().size() - 1);
    }

    @Test
    public void theGamesProxyGivesItsIds() throws Exception {
        OpsTestHost.sdkStarted();
        // The user id is set after the SDK has started, and the proxy still reports it.
        payV2.setIggID("2001234567");
        assertTrue(OperationsSDK.sharedInstance().isInit());
        assertEquals(payV2.GameId, CompatProxyManager.sharedInstance().getProxy().getGameId());
        assertEquals("2001234567", CompatProxyManager.sharedInstance().getProxy().getUserId());
    }
}
