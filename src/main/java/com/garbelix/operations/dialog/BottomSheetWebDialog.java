/*
 * Shows a web page in a dialog anchored to the bottom of the screen at 70% of its height, with
 * JavaScript and DOM storage on and the SDK's user-agent string. loadUrl only stores the address,
 * and the page loads in onCreate, so loadUrl must be called before the dialog is first shown.
 */
package com.garbelix.operations.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbelix.operations.utils.UserAgentHelperKt;

/**
 * A page opened from a page, in a sheet over the lower part of the screen.
 */
public class BottomSheetWebDialog extends Dialog {

    private final WebView webView;
    private String url;

    /**
     * The WebView is built here with the activity, so getWebView can hand it out for setup before
     * show.
     */
    public BottomSheetWebDialog(Activity activity) {
        super(activity);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUserAgentString(UserAgentHelperKt.generateByWebUA(activity, webView.getSettings().getUserAgentString()));
        webView.setWebViewClient(new WebViewClient());
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(webView);
        Window window = getWindow();
        if (window != null) {
            int height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.7f);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
            window.setGravity(Gravity.BOTTOM);
        }
        // A null or empty url leaves the view blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        this.url = url;
    }
}
