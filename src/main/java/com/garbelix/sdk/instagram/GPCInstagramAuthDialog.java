/*
 * Shows Instagram's authorisation page in a dialog and reports the result to an
 * OAuthDialogListener. onCreate builds a vertical layout with a title bar above a WebView that
 * loads authUrl, sizes it by screen orientation and clears stored WebView cookies.
 * AuthWebViewClient shows a progress dialog while each page loads and copies the page title into
 * the title bar. It also intercepts the redirect to GPCInstagramClient.callbackUrl. That redirect
 * yields either onComplete with the token or onError, and a page load error also yields onError.
 * In both cases the dialog then dismisses itself.
 */
package com.garbelix.sdk.instagram;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.sdk.utils.common.WebViewClientRecordException;
import com.garbelix.util.LogUtils;

/**
 * Instagram auth webview
 *
 */
public class GPCInstagramAuthDialog extends Dialog {
    public final static String LOG_TAG = "GPCInstagramAuthDialog";
    public final static int FEATURE_PROGRESS = 2;
    public final static int FEATURE_LEFT_ICON = 4;
    public WebView webView;
    public ProgressDialog progressDialog;
    public LinearLayout rootLayout;
    public TextView titleView;
    public OAuthDialogListener listener;
    public String authUrl;

    /**
     * Sizes are width then height in density-independent units. onCreate multiplies them by screen
     * density to get pixels.
     */
    public static final float[] landscapeSize = {460, 260};
    public static final float[] portraitSize = {280, 420};

    /**
     * These layout parameters are shared by every dialog instance and make the WebView fill the
     * space the root layout leaves below the title.
     */
    public static final FrameLayout.LayoutParams fullSizeParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    /**
     * Create Instagram webview dialog
     *
     *
     * @param context Context
     * @param authUrl Instagram authorisation url
     * @param listener receives the access token or the page error
     */
    public GPCInstagramAuthDialog(Context context, String authUrl, OAuthDialogListener listener){
        super(context);
        this.authUrl = authUrl;
        this.listener = listener;
    }

    /**
     * Needs rootLayout to exist, so it is only valid once onCreate has created it. JavaScript is
     * turned on for the auth page.
     */
    public final void createWebView(){
        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new AuthWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(authUrl);
        webView.setLayoutParams(fullSizeParams);
        rootLayout.addView(webView);
    }

    public final void createTitleView(){
        // Android accepts window features only before content is added. This call works because
        // onCreate runs it before addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        titleView = new TextView(getContext());
        titleView.setText("Instagram");
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setBackgroundColor(Color.BLACK);
        titleView.setPadding(6, 4, 4, 4);
        rootLayout.addView(titleView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Loading...");
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // The title view is added first so it sits above the WebView in the vertical layout.
        createTitleView();
        createWebView();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // A square screen counts as landscape, because only width strictly less than height picks
        // portraitSize.
        float[] dimensions = display.getWidth() < display.getHeight() ? portraitSize: landscapeSize;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, portrait at
        // density 1.5 gives 280 × 1.5 + 0.5 = 420.5, so 420 px wide, and 420 × 1.5 + 0.5 = 630.5,
        // so 630 px high.
        addContentView(rootLayout, new FrameLayout.LayoutParams((int) (dimensions[0] * scale + 0.5f),
                (int) (dimensions[1] * scale + 0.5f)));
        // The sync manager is created before CookieManager is used, and then every cookie in the
        // app's WebView cookie store is removed, not only Instagram's.
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    public class AuthWebViewClient extends WebViewClientRecordException {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The title bar keeps its previous text when the page has no title.
            String title = webView.getTitle();
            if (title != null && title.length() > 0) {
                titleView.setText(title);
            }
            LogUtils.d(LOG_TAG, "onPageFinished URL: " + url);
            progressDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.d(LOG_TAG, "Loading URL: " + url);
            super.onPageStarted(view, url, favicon);
            // The progress dialog is shown on each page start and dismissed on each page finish,
            // so every redirect flashes it briefly.
            progressDialog.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            LogUtils.d(LOG_TAG, "Page error: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The listener gets the error description, and the dialog then closes, so no further
            // pages load after an error.
            listener.onError(description);
            GPCInstagramAuthDialog.this.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            LogUtils.d(LOG_TAG, "Redirecting URL " + url);
            if (url.startsWith(GPCInstagramClient.callbackUrl)) {
                // Takes the text after the first '=' as the token, for example
                // "cb#access_token=abc" gives "abc". A URL with no '=' or with an error parameter
                // goes to onError, and anything after a second '=' is dropped.
                String urls[] = url.split("=");
                if (urls.length < 2 || url.contains("error=")) {
                    listener.onError(url);
                } else {
                    listener.onComplete(urls[1]);
                }
                GPCInstagramAuthDialog.this.dismiss();
                return true;
            }
            return false;
        }
    }

    /**
     * onComplete receives the text taken from the callback URL. onError receives either a WebView
     * error description or the whole callback URL.
     */
    public static interface OAuthDialogListener {
        public abstract void onComplete(String accessToken);
        public abstract void onError(String error);
    }
}
