/*
 * Checks the repayment and ticket web dialogs shown over a plain host activity, reading what each
 * WebView loaded through Robolectric's ShadowWebView. The repayment test feeds a main-frame error
 * into the page's WebViewClient, clicks reload and closes the panel by event. The ticket test
 * needs the started SDK for the session token in its URL, and the last test sets a device feature
 * before the dialog is built and reads the top bar's height.
 */
package com.garbelix.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebView;

import com.garbelix.sdk.utils.common.webview.MainFrameRequest;
import com.garbelix.tsh.base.TSHybridDialogSingleton;
import com.garbelix.tsh.ui.RepaymentWebViewDialogController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;


/** The ops web page dialog: page, user agent and headers, error view and reload, close. */
@RunWith(RobolectricTestRunner.class)
public class OpsWebPageDialogTest {

    @After
    public void closeActivities() {
        OpsTestHost.closeAll();
    }

    @Test
    public void repaymentDialogLoadsFailsReloadsAndCloses() throws Exception {
        Activity host = OpsTestHost.open(Activity.class);
        // The proxy gives the SDK the game id, which the dialog puts at the front of the user
        // agent.
        OperationsSDK.sharedInstance().setProxy(new OpsTestHost());
        String url = "http://127.0.0.1:18765/web/goto/game/service/1034229902?method=repayment";
        RepaymentWebViewDialogController dialog = RepaymentWebViewDialogController.Companion.showPanel(host, url);
        WebView web = dialog.getWebView();
        ShadowWebView page = shadowOf(web);
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals("0.2", page.getLastAdditionalHttpHeaders().get("x-ops-jsbridge-version"));
        assertEquals("1", page.getLastAdditionalHttpHeaders().get("x-gpc-ticket-hybrid"));
        String ua = web.getSettings().getUserAgentString();
        assertTrue(ua, ua.startsWith("1034229902/") && ua.contains(" OperationsSDK/"));

        // A main-frame failure reporting a failed host lookup; the dialog must swap the page for
        // about:blank, show its error view and hide the WebView.
        page.getWebViewClient().onReceivedError(web, new MainFrameRequest(url), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        });
        assertEquals("about:blank", page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, dialog.getErrorView().getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // Reload loads the original URL again and hides the error view.
        dialog.getReloadOp().performClick();
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals(View.GONE, dialog.getErrorView().getVisibility());

        // The help side closes its panels by event; a dismissed dialog lets go of the event hub.
        RepaymentWebViewDialogController.Companion.closePanel();
        // Dismissal is not immediate, so the looper runs until the dialog stops showing; before
        // letting go, the dialog calls the page's onClose().
        OpsTestHost.await(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        assertEquals("javascript:onClose()", page.getLastEvaluatedJavascript());
        // Dismissed, the dialog has let go of its page (and of the event hub).
        assertTrue(dialog.getWebView() == null);
    }

    @Test
    public void ticketDialogOpensTheHelpPageWithTheSessionToken() throws Exception {
        // The session must be valid before the panel opens, since the URL carries its SSO token.
        OpsTestHost.sdkStarted();
        Activity host = OpsTestHost.open(Activity.class);
        TSHybridDialogSingleton.get().showPanel(host);
        ShadowWebView page = shadowOf(TSHybridDialogSingleton.get().current().getWebView());
        // The URL may be loaded after showPanel returns, so the looper runs until one is recorded.
        OpsTestHost.await(() -> page.getLastLoadedUrl() != null);
        String url = page.getLastLoadedUrl();
        // The query must start with mobile=1, login=1 and a non-empty sso_token, followed by
        // further parameters.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:18765/web/goto/game/service/1034229902\\?mobile=1&login=1&sso_token=[^&]+&.*"));
        assertEquals("1", page.getLastAdditionalHttpHeaders().get("x-gpc-ticket-hybrid"));
        TSHybridDialogSingleton.get().current().getClose().performClick();
        assertFalse(TSHybridDialogSingleton.get().current().isShowing());
    }

    @Test
    public void aNotchOfUnknownHeightLeavesTheTopBarFlat() {
        // The feature is switched on before the dialog is built, with no notch height known; the
        // top bar must then get height 0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        Activity host = OpsTestHost.open(Activity.class);
        RepaymentWebViewDialogController dialog = RepaymentWebViewDialogController.Companion.showPanel(host, "http://127.0.0.1:18765/web/goto/game/service/x");
        assertEquals(0, dialog.findViewById(com.garbelix.operations.sdk.R.id.view_top_bar).getLayoutParams().height);
    }
}
