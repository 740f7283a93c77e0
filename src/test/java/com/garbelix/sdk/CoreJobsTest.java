/*
 * Checks two start-up jobs of the core SDK: the LogUtils pipeline after
 * GPCBaseApplication.onApplicationCreate, and the language that GPCI18NHelper picks from a game
 * id. The await helper runs the main looper in 10 ms steps until a reference is set.
 */
package com.garbelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.util.LogUtils;
import com.garbelix.util.backgroundcheck.GPCBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;


/**
 * A plain Application is used, so logging starts only when the test calls onApplicationCreate
 * itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreJobsTest {
    private static final String GAME_ID = "1034229902";

    /** Runs the main looper until the reference is set (at most 10 s). */
    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // 1000 steps of 10 ms give the 10 s bound; on timeout the null is returned.
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    /** From the application's start, LogUtils reaches logcat, and the log file when the switch file exists; keys are masked. */
    @Test
    public void logsGoToLogcatAndSwitchedOnFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The switch file sits in a folder named after the package on external storage and must
        // exist before onApplicationCreate.
        File dir = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
        assertTrue(dir.mkdirs() || dir.isDirectory());
        assertTrue(new File(dir, "jarvis_log_open.txt").createNewFile());
        GPCBaseApplication.onApplicationCreate(app);

        LogUtils.i("CoreJobsTest", "login access_key=abcdef0123456789");
        LogUtils.d("CoreJobsTest", "hidden outside debug mode");

        String logcat = ShadowLog.getLogsForTag("CoreJobsTest").toString();
        // The key's value keeps its first and last four characters: abcdef0123456789 becomes
        // abcd****6789.
        assertTrue(logcat, logcat.contains("access_key=abcd****6789"));
        assertTrue(logcat, !logcat.contains("hidden outside debug mode"));
        String file = "";
        // The file is written in the background, so the folder is polled for up to 2 s, in 10 ms
        // steps, until a log file holding the key line appears.
        for (int i = 0; i < 200 && !file.contains("access_key"); i++) {
            Thread.sleep(10);
            File[] logs = dir.listFiles((d, name) -> name.startsWith("jarvis_log_2"));
            file = logs == null || logs.length == 0 ? "" : new String(Files.readAllBytes(logs[0].toPath()));
        }
        assertTrue(file, file.contains("[CoreJobsTest] login access_key=abcd****6789"));
    }

    /** The language comes from the game id's 5th and 6th characters, English when it has no strings. */
    @Test
    public void i18nStringsFollowGameIdLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        GPCI18NHelper.init(app, GAME_ID);
        assertEquals("Recarregar", GPCI18NHelper.getString("gpc_a_webview_reload"));
        // German ships no strings: English is read instead.
        GPCI18NHelper.init(app, "1034059902");
        assertEquals("Reload", GPCI18NHelper.getString("gpc_a_webview_reload"));
    }
}
