/*
 * Runs a full SDK start by building the game's col activity under Robolectric against the local
 * BackendStandIn server. It then checks what the start leaves behind: the primary app config from
 * the backend, the ordered stub list, the loaded strings, and the server clock and meta config
 * handed to the ops-side RunningTimeConfiguration. Next it calls Kungfu.loadAppConf twice: once
 * with the server up to get the server time, and once with it stopped to get the stored backup
 * through onFailback. The await helper polls a supplier while running the main looper, because the
 * start and the loads finish through posted callbacks.
 */
package com.garbelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garbelix.operations.base.RunningTimeConfiguration;
import com.garbelix.operations.helper.GPCSyncConfigration;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.sdk.kit.stub.Stub;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.syvitia.android.clashoflords2_pt.col;
import com.syvitia.android.clashoflords2_pt.payV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import app.stubs.ConfigStub;
import app.stubs.InstanceStub;
import app.stubs.LogStub;
import app.stubs.PushStub;
import app.stubs.TempLogStub;
import standin.server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class CoreStartJobsTest {

    /**
     * Polls up to 1000 times, running the main looper's queued tasks and sleeping 10 ms each
     * round, so it gives up after about ten seconds plus task time. It returns the supplier's
     * value, which is still null on timeout, so the caller's next use of it fails.
     */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 1000 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return value.get();
    }

    /**
     * col starts the SDK; its stubs and modules come up (strings in the game's
     * language), the primary config and the server time come from the backend, the server clock
     * and meta config reach the ops side, and with the backend down the stored copy is used.
     */
    @Test
    public void colStartsTheSdkWithAppConfigAndServerClock() throws Exception {
        BackendStandIn server = BackendStandIn.ensureStarted();
        ActivityController<col> game = Robolectric.buildActivity(col.class).setup();
        final Kungfu kungfu = GPCSDK.kungfu();

        // appConfig is read straight from the Kungfu field. It stays null until the backend's
        // answer is applied, which is what await waits for.
        GPCPrimaryAppConfig config = await(() -> kungfu.appConfig);
        assertEquals("asap", config.getInformType());
        List<Class<?>> stubs = new ArrayList<>();
        // Stub classes are collected in list order, so the assertion below also fixes the order in
        // which the main stub holds them.
        for (Stub stub : kungfu.mainStub.stubs) {
            stubs.add(stub.getClass());
        }
        assertEquals(Arrays.<Class<?>>asList(TempLogStub.class, ConfigStub.class, LogStub.class, InstanceStub.class, PushStub.class), stubs);
        assertTrue(ModulesManager.isInited());
        // The start loads the strings of the game id's language (Portuguese).
        assertEquals("Recarregar", GPCI18NHelper.getString("gpc_a_webview_reload"));
        // The server's received log shows that the start fetched the static app config for this
        // game id.
        assertTrue(server.received.toString(), server.received.contains("GET /appconf/static/" + payV2.GameId));

        GPCSyncConfigration sync = await(() -> {
            GPCSyncConfigration c = RunningTimeConfiguration.getInstance().getSyncConfigration();
            // A zero server timestamp means the clock has not been synced yet, and returning null
            // keeps await polling.
            return c.getServerTimestamp() > 0 ? c : null;
        });
        // The sync timestamp is in milliseconds and must be within 60,000 ms, one minute, of the
        // local clock.
        assertTrue(Math.abs(sync.getServerTimestamp() - System.currentTimeMillis()) < 60_000);
        // The meta config passed to the ops side must be the same metadata the primary config
        // carries.
        assertEquals(config.getMetaData(), sync.getMetaConfig());

        final AtomicReference<GPCEasternStandardTime> serverTime = new AtomicReference<>();
        kungfu.loadAppConf(payV2.GameId, new Kungfu.GPCAppConfListener() {
            @Override
            public void onInitialized(GPCPrimaryAppConfig primaryConfig, GPCEasternStandardTime current) {
                serverTime.set(current);
            }

            @Override
            public void onFailback(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime current) {
            }
        });
        // The listener's time is in seconds, so it is compared with currentTimeMillis divided by
        // 1000, within 60 s. For example, a local 5,000 ms compares as 5.
        assertTrue(Math.abs(await(serverTime::get).getTimestamp() - System.currentTimeMillis() / 1000) < 60);

        // With the server down, the local copy comes back through onFailback.
        final AtomicReference<GPCPrimaryAppConfigBackup> backup = new AtomicReference<>();
        // Stopping the server makes the next load fail, so it falls back to the copy stored by the
        // earlier successful loads.
        BackendStandIn.stop();
        try {
            kungfu.loadAppConf(payV2.GameId, new Kungfu.GPCAppConfListener() {
                @Override
                public void onInitialized(GPCPrimaryAppConfig primaryConfig, GPCEasternStandardTime current) {
                }

                @Override
                public void onFailback(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime current) {
                    backup.set(appConfigBackup);
                }
            });
            GPCPrimaryAppConfigBackup local = await(backup::get);
            // The backup is marked as a local config but keeps the values served before, such as
            // the inform type.
            assertTrue(local.appConf.isLocalConfig());
            assertEquals("asap", local.appConf.getInformType());
            assertTrue(local.backupsTimeStamp > 0);
        } finally {
            // The server is restarted in finally so later tests find it up even if an assertion
            // above fails.
            BackendStandIn.ensureStarted();
        }
        // The activity is taken through pause, stop and destroy to end the game's lifecycle after
        // the checks.
        game.pause().stop().destroy();
    }
}
