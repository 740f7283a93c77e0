/*
 * Checks the app start end to end. The application must be ColApplication, and setting up col must
 * make it col.s_Instance. Output written to System.out is captured and must show
 * iggAccountLoginCallback carrying the SDK's current session access key and user id. After pause
 * it must show nativeOnPause.
 */
package com.syvitia.android.clashoflords2_pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.security.keystore2.AndroidKeyStoreStandIn;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import standin.server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The start logs the player in with the SDK and hands the session to the engine as a login. */
    @Test
    public void appStartsLogsInAndColReachesTheEngine() throws Exception {
        BackendStandIn.ensureStarted();
        AndroidKeyStoreStandIn.install();
        assertEquals("com.syvitia.android.clashoflords2_pt.ColApplication", RuntimeEnvironment.getApplication().getClass().getName());
        // System.out is swapped for a buffer because the engine's calls appear only as printed
        // lines. It is restored in finally, so a failing assertion does not leave later output
        // captured.
        PrintStream out = System.out;
        ByteArrayOutputStream engine = new ByteArrayOutputStream();
        System.setOut(new PrintStream(engine, true));
        try {
            ActivityController<col> controller = Robolectric.buildActivity(col.class).setup();
            assertSame(controller.get(), col.s_Instance);
            // Idles the looper in steps of 10 ms, up to 500 times, and stops as soon as the login
            // line has been printed.
            for (int i = 0; i < 500 && !engine.toString().contains("iggAccountLoginCallback"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The session is read after the wait, so it is the one whose values the login passed
            // on.
            GPCSession session = GPCSessionManager.sharedInstance().currentSession();
            assertTrue(engine.toString(), engine.toString().contains("engine <- iggAccountLoginCallback(true, \"" + session.getAccesskey() + "\", \"" + session.getUserId() + "\")"));
            controller.pause();
        } finally {
            System.setOut(out);
        }
        assertTrue(engine.toString(), engine.toString().contains("engine <- nativeOnPause()"));
    }
}
