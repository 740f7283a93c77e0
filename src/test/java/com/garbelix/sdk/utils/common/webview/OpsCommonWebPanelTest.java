/*
 * Opens an Activity through OpsTestHost once the SDK has started, places a CommonWebViewLayout in
 * it, and loads one page. The test then reads the WebView's shadow to check the loaded URL, the
 * added device headers and the user agent. Next it calls the JavaScriptHandler registered under
 * the provider's name directly, as page script would, and idles the main looper so the UI work
 * those calls post is applied. Finally it advances the looper clock past the 30 s limit to bring
 * up the error view, and presses reload.
 */
package com.garbelix.sdk.utils.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.garbelix.operations.OpsTestHost;
import com.garbelix.sdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.HashMap;

/** The SDK's common web panel: device headers, its `gpc` bridge, the 30 s timeout and reload. */
@RunWith(RobolectricTestRunner.class)
public class OpsCommonWebPanelTest {

    /**
     * The activities opened through OpsTestHost are closed after each test so that none of them
     * carries over into the next.
     */
    @After
    public void closeActivities() {
        OpsTestHost.closeAll();
    }

    @Test
    public void panelLoadsWithDeviceHeadersAnswersItsBridgeAndTimesOut() throws Exception {
        OpsTestHost.sdkStarted();
        Activity host = OpsTestHost.open(Activity.class);
        // A one-element array lets the anonymous state callback count how often close is pressed.
        int[] closed = {0};
        // getJsName is the name under which the handler is later looked up, and getUserAgent is
        // the string the WebView settings must end up with.
        CommonWebViewLayout panel = new CommonWebViewLayout(host, new CommonWebViewLayout.WebViewProvider() {
            @Override
            public String getJsName() {
                return "gpc";
            }

            @Override
            public String getUserAgent() {
                return "GPCSDK-test";
            }
        });
        // Of these callbacks only closeButtonClickListener records anything; the others are empty.
        panel.setWebViewState(new CommonWebViewLayout.WebViewState() {
            @Override
            public void closeButtonClickListener() {
                closed[0]++;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            }

            @Override
            public void shouldOverrideUrlLoading(WebView view, String url) {
            }
        });
        host.setContentView(panel);
        ShadowWebView page = shadowOf(panel.getWebView());
        String url = "http://127.0.0.1:18765/web/account/passport";
        // The extra header map passed in is empty, so the x-gpc-udid and x-gpc-uiid headers
        // checked below must come from the panel itself.
        panel.loadUrl(url, new HashMap<>());
        assertEquals(url, page.getLastLoadedUrl());
        assertTrue(page.getLastAdditionalHttpHeaders().containsKey("x-gpc-udid"));
        assertTrue(page.getLastAdditionalHttpHeaders().containsKey("x-gpc-uiid"));
        assertEquals("GPCSDK-test", panel.getWebView().getSettings().getUserAgentString());

        // The bridge object is the panel's JavaScriptHandler, so its methods can be called
        // straight from the test.
        JavaScriptHandler gpc = (JavaScriptHandler) page.getJavascriptInterface("gpc");
        gpc.setTitle("Passport");
        gpc.setNavBarCloseButton(true);
        gpc.sendMail("help@example.org", "Subject", "Body", "");
        gpc.closeView();
        // The handler calls post their view changes to the main looper, so the checks below only
        // see them after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Passport", ((TextView) panel.findViewById(R.id.webview_title)).getText().toString());
        // setNavBarCloseButton(true) leaves the close button INVISIBLE, not visible.
        assertEquals(View.INVISIBLE, panel.closeBtn.getVisibility());
        // closeView triggered the close callback exactly once.
        assertEquals(1, closed[0]);
        // sendMail starts a chooser, and the mail intent itself is carried in its EXTRA_INTENT.
        Intent mail = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // A page that doesn't finish within 30 s is stopped and the error view shown; reload tries again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        // At 29 s the page is still within the limit, so the error view stays GONE.
        assertEquals(View.GONE, panel.findViewById(R.id.webview_rl_error).getVisibility());
        // Two more seconds take the total to 31 s, past the 30 s limit, so the load is stopped and
        // the error view shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.webview_rl_error).getVisibility());
        // Reload hides the error view again and loads the same URL once more.
        panel.findViewById(R.id.webview_btn_reload).performClick();
        assertEquals(View.GONE, panel.findViewById(R.id.webview_rl_error).getVisibility());
        assertEquals(url, page.getLastLoadedUrl());
    }
}
