/*
 * Shares text through the system chooser, appending the link to the text when one is given, and
 * logs instead of throwing when nothing can share it.
 */
package com.garbelix.sdk.utils.common.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.util.LogUtils;

/**
 * Shares a text (and the link given with it) through the system share sheet.
 */
public class ShareUtils {
    private static final String TAG = "ShareUtils";

    public static void share(Context context, String title, String content, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // For example, content "Hi" and url "u" give "Hi u"; a null content with url "u" gives "
        // u", which trim turns into "u".
        String text = content == null ? "" : content;
        if (!TextUtils.isEmpty(url)) {
            text = text + " " + url;
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.trim());
        Intent chooser = Intent.createChooser(intent, title);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start the chooser.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            LogUtils.e(TAG, "no app shares", e);
        }
    }
}
