/*
 * Sends MyReceiver two taps and checks the effect of each on BackendStandIn and on started
 * activities. The first tap, with m_line "12", must produce a set_msg_opened request and an opened
 * state of "4". The second tap, with m_line "1", must produce no request, yet both taps must start
 * col.
 */
package com.syvitia.android.clashoflords2_pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.BackendStandIn;

/** A push tap reaches MyReceiver, which reports "opened" for m_line with a 2 and starts the game. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    /**
     * Polls the received log up to 100 times, 50 ms apart, which is about five seconds. The
     * request can land after the looper idles. It returns false on timeout, so the caller's
     * assertTrue fails.
     */
    private static boolean waitFor(BackendStandIn server, String request) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (server.received.contains(request)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void tapReportsOpenedForLineTwoAndAlwaysStartsTheGame() throws Exception {
        BackendStandIn server = BackendStandIn.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();

        // The space in "q 17" must reach the server URL-encoded, which is why the expected request
        // reads "q%2017".
        app.sendBroadcast(new Intent(app, MyReceiver.class).putExtra("m_qid", "q 17").putExtra("m_line", "12"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(waitFor(server, "GET /api/set_msg_opened.php?qid=q%2017&q_status=4"));
        // The request is listed as it arrives, and its state is kept once it is answered.
        java.util.Map<?, ?> opened = (java.util.Map<?, ?>) server.state.get("push.opened");
        for (int i = 0; i < 100 && opened.get("q 17") == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("4", opened.get("q 17"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".col", started.getComponent().getClassName());
        // The receiver starts col from a non-activity context, which is why the test requires
        // NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        app.sendBroadcast(new Intent(app, MyReceiver.class).putExtra("m_qid", "q18").putExtra("m_line", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(server.received.toString().contains("qid=q18"));
        assertEquals(app.getPackageName() + ".col", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
