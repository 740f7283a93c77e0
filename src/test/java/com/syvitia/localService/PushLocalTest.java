/*
 * Checks localPush's handling of a schedule file. The test sets the file's path into localPush's
 * private static m_sNotiFile by reflection, and each line reads "<epoch seconds>&<text>". pushBeg
 * turns each line that lies in the future into an ELAPSED_REALTIME_WAKEUP alarm; firing an alarm's
 * PendingIntent posts a notification that opens col, and pushClear cancels every alarm. An empty
 * file and a missing file each set none. The col activity is set up first because the alarm and
 * notification managers are read through it.
 */
package com.syvitia.localService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.syvitia.android.clashoflords2_pt.col;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The engine's schedule file becomes alarms, an alarm posts the notification, clear cancels. */
@RunWith(RobolectricTestRunner.class)
public class PushLocalTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private col game;

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Null text deletes the fresh file, so the path then names a file that does not exist.
     */
    private void schedule(String text) throws Exception {
        File file = folder.newFile();
        if (text == null) {
            file.delete();
        } else {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        // The field is private and static, so it is made accessible and set with a null receiver.
        Field path = localPush.class.getDeclaredField("m_sNotiFile");
        path.setAccessible(true);
        path.set(null, file.getPath());
    }

    @Test
    public void scheduleSetsAlarmsThatPostNotificationsAndClearCancelsThem() throws Exception {
        game = Robolectric.buildActivity(col.class).setup().get();
        // Seconds, matching the file's time format.
        long now = System.currentTimeMillis() / 1000;
        String nl = System.getProperty("line.separator");
        // Three lines: now+600 should give an alarm at elapsedRealtime + 605000 ms (600 s plus 5
        // s), now-5 is in the past, and now+3600 gives +3605000 ms.
        schedule((now + 600) + "&Troops are ready" + nl + (now - 5) + "&Too late" + nl + (now + 3600) + "&Castle built" + nl);

        localPush.pushBeg();

        // One alarm per future line, at its offset plus five seconds; the past line is skipped.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm last = scheduled.get(1);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, last.getType());
        // The 3000 ms tolerance allows for time passing between pushBeg and this check, and for
        // now being rounded down to whole seconds.
        assertEquals(SystemClock.elapsedRealtime() + 605_000, scheduled.get(0).getTriggerAtMs(), 3_000);
        assertEquals(SystemClock.elapsedRealtime() + 3_605_000, last.getTriggerAtMs(), 3_000);

        // Fires the alarm for the "Castle built" line; idling the main looper then lets the
        // receiver post its notification.
        last.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Castle built", shadowOf(posted.get(0)).getContentText().toString());
        // The notification's tap must open the col activity.
        assertEquals(game.getPackageName() + ".col",
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        localPush.pushClear();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void emptyOrMissingScheduleSetsNoAlarm() throws Exception {
        game = Robolectric.buildActivity(col.class).setup().get();
        // First an empty file, then a missing one; both must leave the alarm list empty.
        schedule("");
        localPush.pushBeg();
        assertEquals(0, alarms().getScheduledAlarms().size());
        schedule(null);
        localPush.pushBeg();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }
}
