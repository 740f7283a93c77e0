/*
 * Opens each help panel from a plain game activity through the TSHybridKotlin shared instance. The
 * intent it starts is then launched as the matching controller activity. For each panel, the
 * helper waits for the WebView to load, checks the hybrid header, and returns the URL so its query
 * can be checked. The test ends by closing a live panel and by switching to the single-task route
 * and back.
 */
package com.garbelix.tsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.operations.OpsTestHost;
import com.garbelix.tsh.ui.TSHybridWebViewController;
import com.garbelix.tsh.ui.TSHybridWebViewSingleTaskController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The help/ticket panel: home, a ticket's page, closing the account, closing the panel. */
@RunWith(RobolectricTestRunner.class)
public class OpsHelpPanelTest {

    /**
     * The activities opened through OpsTestHost are closed after each test so that none of them
     * carries over into the next.
     */
    @After
    public void closeActivities() {
        OpsTestHost.closeAll();
    }

    private static String open(Activity game, Intent intent) throws Exception {
        // The controller class is chosen from the suffix of the intent's component name, so
        // single-task intents open TSHybridWebViewSingleTaskController.
        Class<? extends TSHybridWebViewController> type = intent.getComponent().getClassName().endsWith("SingleTaskController")
                ? TSHybridWebViewSingleTaskController.class : TSHybridWebViewController.class;
        TSHybridWebViewController panel = OpsTestHost.open(type, intent);
        // Waits until the WebView has loaded something, then requires the x-gpc-ticket-hybrid
        // header to be "1" on that load.
        OpsTestHost.await(() -> shadowOf(panel.getWebView()).getLastLoadedUrl() != null);
        assertEquals("1", shadowOf(panel.getWebView()).getLastAdditionalHttpHeaders().get("x-gpc-ticket-hybrid"));
        return shadowOf(panel.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void panelsOpenTheirPagesAndClose() throws Exception {
        // The game's start sets its proxy and logs the player in, whose web SSO token the panel carries.
        OpsTestHost.sdkStarted();
        Activity game = OpsTestHost.open(Activity.class);
        TSHybridKotlin help = TSHybridKotlin.Companion.sharedInstance();

        help.showPanel(game);
        String home = open(game, shadowOf(game).getNextStartedActivity());
        // The home URL must carry a non-empty sso_token, which comes from the player logged in
        // during the SDK start, and an empty method value.
        assertTrue(home, home.startsWith("http://127.0.0.1:18765/web/goto/game/service/1034229902?mobile=1&login=1&sso_token="));
        assertFalse(home, home.contains("sso_token=&"));
        assertTrue(home, home.contains("&is_payable=0") && home.endsWith("&method="));

        help.showTicketPanel(game, "T-42");
        String ticket = open(game, shadowOf(game).getNextStartedActivity());
        // A ticket page adds question_id with the given id and sets method=detail.
        assertTrue(ticket, ticket.contains("&question_id=T-42") && ticket.endsWith("&method=detail"));

        help.showClosingAccount(game);
        Intent closing = shadowOf(game).getNextStartedActivity();
        String account = open(game, closing);
        // Closing the account uses the same page with method=delete_account.
        assertTrue(account, account.endsWith("&method=delete_account"));

        // A second panel is opened from the closing intent so that closePanel has a live
        // controller to finish.
        TSHybridWebViewController panel = OpsTestHost.open(TSHybridWebViewController.class, closing);
        help.closePanel();
        OpsTestHost.await(panel::isFinishing);
        assertTrue(panel.isFinishing());

        // The single-task route opens the panel in a task of its own.
        help.supportTSHSingleTask(true);
        // With single-task support switched on, showPanel starts the single-task controller
        // instead.
        help.showPanel(game);
        Intent single = shadowOf(game).getNextStartedActivity();
        assertEquals(TSHybridWebViewSingleTaskController.class.getName(), single.getComponent().getClassName());
        // The intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((single.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(open(game, single).endsWith("&method="));
        // The shared instance keeps this setting, so it is switched back off before the test ends.
        help.supportTSHSingleTask(false);
    }
}
