/*
 * Posts two notifications through DialogNotificationFactory. The first has a ticket id and a
 * launch activity name; its content intent must match the one TSHIntentHelper.getDialogTicketPanel
 * builds for those values, and starting col with it must make col start TSHybridWebViewController
 * for ticket T77. The second comes from an empty config and must open col.
 */
package dialognotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garbelix.tsh.bean.TSHybridAppearance;
import com.garbelix.tsh.helper.TSHIntentHelper;
import com.garbelix.tsh.ui.TSHybridWebViewController;
import com.syvitia.android.clashoflords2_pt.col;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A dialog-ticket notification opens the game on the ticket's panel, or the launch activity without a ticket. */
@RunWith(RobolectricTestRunner.class)
public class SupportDialogNotificationTest {

    @Test
    public void notificationOpensTheTicketPanelOrTheLaunchActivity() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TSHybridAppearance appearance = new TSHybridAppearance();
        DialogNotificationFactory factory = new DialogNotificationFactory();

        DialogNotificationConfig ticket = new DialogNotificationConfig();
        ticket.setTitle("Support");
        ticket.setContent("We answered your ticket");
        ticket.setTicketId("T77");
        ticket.setLaunchActivityName(col.class.getName());
        factory.showNotification(app, ticket, appearance);

        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("We answered your ticket", shadowOf(posted).getContentText().toString());
        Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
        Intent panel = TSHIntentHelper.getDialogTicketPanel(app, col.class.getName(), "T77", appearance);
        // filterEquals compares action, data, type, component, package and categories but not
        // extras, so the extras are compared on the next line through their string form.
        assertTrue(panel.filterEquals(opened));
        assertEquals(String.valueOf(panel.getExtras()), String.valueOf(opened.getExtras()));
        // The tap opens the game, which shows that ticket's panel.
        col game = Robolectric.buildActivity(col.class, opened).setup().get();
        Intent shown = shadowOf(game).getNextStartedActivity();
        assertEquals(TSHybridWebViewController.class.getName(), shown.getComponent().getClassName());
        assertEquals("T77", shown.getStringExtra(TSHybridWebViewController.KEY_TICKET_DETAIL_ID));

        // This config has no ticket id and no launch activity name, yet the intent asserted below
        // still targets col.
        factory.showNotification(app, new DialogNotificationConfig(), appearance);
        // A count of two means the second notification was added next to the first rather than
        // replacing it.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        Intent launch = shadowOf(shadowOf(manager).getAllNotifications().get(1).contentIntent).getSavedIntent();
        assertEquals(col.class.getName(), launch.getComponent().getClassName());
    }
}
