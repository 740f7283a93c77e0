/*
 * A WebViewClient that writes each resource load failure to the error log and then keeps the
 * default handling.
 */
package com.garbelix.sdk.utils.common;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbelix.util.LogUtils;

/**
 * A WebViewClient that logs the pages that fail to load.
 */
public class WebViewClientRecordException extends WebViewClient {
    private static final String TAG = "WebViewClientRecord";

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The log line has the error code, its description and the request URL.
        LogUtils.e(TAG, "load error " + error.getErrorCode() + " " + error.getDescription() + ": " + request.getUrl());
        // Calling super keeps the WebViewClient's own error behaviour after logging.
        super.onReceivedError(view, request, error);
    }
}
