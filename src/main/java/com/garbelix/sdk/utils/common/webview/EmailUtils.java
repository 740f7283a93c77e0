/*
 * Opens the system chooser for composing a mail with a recipient, subject and text, and logs
 * instead of throwing when nothing can handle it.
 */
package com.garbelix.sdk.utils.common.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garbelix.util.LogUtils;

/**
 * Writes a mail with whichever mail app the user picks.
 */
public class EmailUtils {
    private static final String TAG = "EmailUtils";

    public static void sendEmailWithAllApps(Context context, String address, String title, String content) {
        // A null address becomes a bare "mailto:" URI, so the intent is still built.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (address == null ? "" : address)));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        Intent chooser = Intent.createChooser(intent, title);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            LogUtils.e(TAG, "no mail app", e);
        }
    }
}
