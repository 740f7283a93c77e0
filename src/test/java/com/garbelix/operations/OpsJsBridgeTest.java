/*
 * Robolectric tests that drive JavaScriptHandlerImpl, the object a panel's WebView exposes to the
 * page as "gpc", calling it from Java the way the page would. The first test opens a repayment
 * panel on a plain host activity after starting the server and the SDK, then checks each call's
 * effect in turn. Those effects are the title and close view, the intents the host starts for the
 * browser, mail and sharing, the in-app bottom sheet, JavaScript callbacks evaluated in the page,
 * a second panel, the customer-service request and the help panel it opens, and the panel closing.
 * The second test registers GameRepayment with the bridge dispatcher and checks that loading
 * products, a failed buy and a later success reach the page as Repayment callbacks.
 */
package com.garbelix.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garbelix.operations.base.JavaScriptHandlerImpl;
import com.garbelix.operations.dialog.BottomSheetWebDialog;
import com.garbelix.tsh.ui.RepaymentWebViewDialogController;
import com.garbelix.tsh.ui.TSHybridWebViewController;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.GPCRepaymentCompatProxy;
import com.garbelix.sdk.payment.IGPCRepayment;
import com.garbelix.sdk.payment.bean.GPCProduct;
import com.garbelix.sdk.payment.bean.GPCRepaymentItem;
import com.garbelix.sdk.payment.listener.IGPCRepaymentListener;
import com.garbelix.sdk.payment.listener.IQueryRepaymentProductsListener;
import com.garbelix.tsh.bridge.GPCBridgeDispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.BackendStandIn;

/** The ops `gpc` bridge: the page's calls reach the panel, the system and the other panels. */
@RunWith(RobolectricTestRunner.class)
public class OpsJsBridgeTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void closeActivities() {
        OpsTestHost.closeAll();
    }

    @Test
    public void pageCallsReachNative() throws Exception {
        // The server must be up before the panel opens: the panel's URL and the customer-service
        // request both go to it, and its received log is checked later.
        BackendStandIn server = BackendStandIn.ensureStarted();
        Activity host = OpsTestHost.open(Activity.class);
        OpsTestHost.sdkStarted();
        RepaymentWebViewDialogController dialog = RepaymentWebViewDialogController.Companion.showPanel(host, "http://127.0.0.1:18765/web/goto/game/service/x");
        ShadowWebView page = shadowOf(dialog.getWebView());
        JavaScriptHandlerImpl gpc = (JavaScriptHandlerImpl) page.getJavascriptInterface("gpc");

        gpc.setTitle("Help");
        gpc.setNavBarCloseButton(true);
        // The wait's condition is already true, so it only lets await do whatever it does before
        // checking, before the views are read.
        OpsTestHost.await(() -> true);
        assertEquals("Help", dialog.getTitleView().getText().toString());
        // Passing true to setNavBarCloseButton is expected to leave the close view INVISIBLE.
        assertEquals(View.INVISIBLE, dialog.getClose().getVisibility());

        gpc.openNativeWeb("https://example.org/faq");
        // getNextStartedActivity removes each started intent in order, so each check takes the
        // intent that its own call started.
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/faq", browser.getDataString());

        gpc.sendMail("Subject", "help@example.org", "Body", "");
        // The started intent wraps the mail intent in EXTRA_INTENT, so the address and subject are
        // read from the inner intent.
        Intent mail = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        gpc.openWebInApp("https://example.org/news");
        OpsTestHost.await(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetWebDialog);
        BottomSheetWebDialog sheet = (BottomSheetWebDialog) ShadowDialog.getLatestDialog();
        assertEquals("https://example.org/news", shadowOf(sheet.getWebView()).getLastLoadedUrl());
        sheet.dismiss();

        // The image URL is passed Base64-encoded without line breaks; the shared text checked
        // below is the decoded URL.
        gpc.shareImageURL("Look", android.util.Base64.encodeToString("https://example.org/a.png".getBytes(), android.util.Base64.NO_WRAP), "t1");
        OpsTestHost.await(() -> true);
        // The callback carries the token t1 and a JSON success result with code 0. The quotes are
        // escaped twice, once for the Java literal and once inside the JavaScript string.
        assertEquals("javascript:GPCShareKit.shareImageURLCallback('t1', '{\\\"data\\\":{},\\\"error\\\":{\\\"code\\\":0,\\\"message\\\":\\\"success\\\"}}')",
                page.getLastEvaluatedJavascript());
        Intent shared = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.org/a.png", shared.getStringExtra(Intent.EXTRA_TEXT));

        gpc.supportTSHSingleTask();
        OpsTestHost.await(() -> true);
        // In this setup the page is told that the single-task panel is not supported.
        assertEquals("javascript:Repayment.supportTSHSingleTaskCallback('false')", page.getLastEvaluatedJavascript());

        gpc.openRepaymentDialog("http://127.0.0.1:18765/web/goto/game/service/y");
        // Waits until a different dialog is the latest, then checks that it is a new panel loading
        // the second URL.
        OpsTestHost.await(() -> ShadowDialog.getLatestDialog() != dialog);
        RepaymentWebViewDialogController second = (RepaymentWebViewDialogController) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, second);
        assertEquals("http://127.0.0.1:18765/web/goto/game/service/y", shadowOf(second.getWebView()).getLastLoadedUrl());

        // The customer-service button asks the server where to go; the answer opens the help panel.
        gpc.turnCustomService();
        // The help panel opens only after the server answers, so the wait is for a started
        // activity, not a dialog.
        OpsTestHost.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent help = shadowOf(host).getNextStartedActivity();
        assertEquals(TSHybridWebViewController.class.getName(), help.getComponent().getClassName());
        assertTrue(server.received.toString(), server.received.toString().contains("/ops/cs/goto/forward?"));

        gpc.closeView();
        // closeView closes the first panel, the one whose bridge was called, and not the second.
        OpsTestHost.await(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
    }

    /** The game's registered repayment (here: products p1, a purchase the user cancels, then one that goes through). */
    static class GameRepayment implements IGPCRepayment {
        /**
         * Kept so the test can report a successful purchase later, without another buy.
         */
        IGPCRepaymentListener listener;
        /**
         * Records, in order, the user id seen in the compat proxy and then each repaid item id.
         */
        final List<String> repaid = new ArrayList<>();

        @Override
        public void initialize(Activity activity, IGPCRepaymentListener listener) {
            this.listener = listener;
        }

        @Override
        public void destroy() {
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }

        @Override
        public void setRepaymentCompatProxy(GPCRepaymentCompatProxy compatProxy) {
            repaid.add("user " + compatProxy.getUserId());
        }

        @Override
        public void queryProducts(IQueryRepaymentProductsListener l) {
            GPCProduct p = new GPCProduct();
            p.id = "p1";
            p.currencyCode = "BRL";
            // 4990000 micros is 4.99 BRL. The page receives it unchanged as price 4990000, with an
            // empty currencySymbol.
            p.priceAmountMicros = 4990000;
            l.onQueried(GPCException.noneException(), false, Collections.singletonList(p));
        }

        @Override
        public void repay(GPCRepaymentItem item) {
            repaid.add(item.id);
            // Every repay fails at once with 120704; the page sees this as payFailedCallback with
            // code 100204.
            listener.onTransactionPurchaseFailed(GPCException.exception("120704"), item);
        }
    }

    @Test
    public void repaymentCommandsReachTheRegisteredRepayment() throws Exception {
        Activity host = OpsTestHost.open(Activity.class);
        // OpsTestHost becomes the proxy here; its user id is the u-7 expected below.
        OperationsSDK.sharedInstance().setProxy(new OpsTestHost());
        GameRepayment repayment = new GameRepayment();
        GPCBridgeDispatcher.sharedInstance().registerRepayment(host, repayment);
        RepaymentWebViewDialogController dialog = RepaymentWebViewDialogController.Companion.showPanel(host, "http://127.0.0.1:18765/web/goto/game/service/x?method=repayment");
        ShadowWebView page = shadowOf(dialog.getWebView());
        JavaScriptHandlerImpl gpc = (JavaScriptHandlerImpl) page.getJavascriptInterface("gpc");

        gpc.loadPayItems();
        OpsTestHost.await(() -> true);
        // Products arrive with code 100101 and a JSON array in which only p1's id, currency, price
        // and an empty symbol appear.
        assertEquals("javascript:Repayment.payItemsLoadCallback('100101', '[{\\\"id\\\":\\\"p1\\\",\\\"currencyCode\\\":\\\"BRL\\\",\\\"price\\\":4990000,\\\"currencySymbol\\\":\\\"\\\"}]')",
                page.getLastEvaluatedJavascript());
        gpc.buyItem("p1", "1");
        OpsTestHost.await(() -> true);
        // The proxy is set on the repayment before the item is repaid, so the user entry comes
        // first.
        assertEquals("[user u-7, p1]", repayment.repaid.toString());
        assertEquals("javascript:Repayment.payFailedCallback('100204', 'Transaction Purchase Failed')", page.getLastEvaluatedJavascript());
        // Success is reported through the listener that initialize stored, and the page then gets
        // paySuccessCallback.
        repayment.listener.onTransactionPurchaseFinished(GPCException.noneException(), null);
        OpsTestHost.await(() -> true);
        assertEquals("javascript:Repayment.paySuccessCallback()", page.getLastEvaluatedJavascript());
        // The dispatcher is a shared instance, so the registration made by this test is torn down
        // at its end.
        GPCBridgeDispatcher.sharedInstance().destroy();
    }
}
