/*
 * Opens a URL with an ACTION_VIEW intent, ignoring empty input and logging any failure to start
 * the activity.
 */
package com.garbelix.sdk.utils.common.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garbelix.util.LogUtils;

/**
 * Opens a link outside the app, in the device's browser.
 */
public class WebViewUtils {
    private static final String TAG = "WebViewUtils";

    public static void showURL(Context context, String url) {
        // Null or empty URLs are logged and dropped before any intent is built.
        if (TextUtils.isEmpty(url)) {
            LogUtils.e(TAG, "url is empty.");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "no app opens " + url, e);
        }
    }
}
