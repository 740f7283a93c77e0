package com.garbelix.sdk.utils.common.webview;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.HashMap;
import java.util.Map;

/** A GET of a page's main frame, as a WebView tells its client of a failed load (for the tests). */
public final class MainFrameRequest implements WebResourceRequest {
    private final String url;

    public MainFrameRequest(String url) {
        this.url = url;
    }

    @Override
    public Uri getUrl() {
        // Kept as text and parsed on each call, so the constructor never checks the URL.
        return Uri.parse(url);
    }

    @Override
    public boolean isForMainFrame() {
        return true;
    }

    @Override
    public boolean isRedirect() {
        return false;
    }

    @Override
    public boolean hasGesture() {
        return false;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        // A fresh empty map on every call, so a caller's edits never carry over.
        return new HashMap<>();
    }
}
