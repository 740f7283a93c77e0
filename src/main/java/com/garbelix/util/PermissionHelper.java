/*
 * Runs a two-step runtime permission flow for one activity and a fixed list of permissions.
 * requestPermissions first shows an explanation dialog and, on its positive button, asks the
 * system for the missing permissions under REQUEST_CODE. The activity must pass its
 * onRequestPermissionsResult here, where the grants are checked again and refusals are split into
 * those that may be asked again and those refused for good. Outcomes reach OnCallback, and
 * DialogConfig supplies the texts of both dialogs.
 */
package com.garbelix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions: first explains why in a dialog, then asks the system; when the
 * user has refused for good, a second dialog points to the app's settings.
 */
public class PermissionHelper {
    /**
     * Results with any other request code are ignored, so the activity can use other codes
     * alongside this one.
     */
    private static final int REQUEST_CODE = 0x6A1;

    private final Activity activity;
    private final String[] permissions;
    private final OnCallback callback;
    /**
     * Read only when a dialog is built; texts that were never set stay null.
     */
    private final DialogConfig dialogConfig;

    public interface OnCallback {
        /**
         * Called when every listed permission is granted, either before any dialog is shown or
         * after the system prompt.
         */
        void onAllGrand();

        /** Some permissions were refused for good; the settings dialog was shown. */
        void onPermissionsSettingsTipDialog(List<String> deniedPermissions);

        /**
         * Called with the missing permissions when the explanation dialog is refused, or when the
         * system prompt is refused but every refusal may still be asked again.
         */
        void onDeny(List<String> deniedPermissions);

        /** Before Android 6 permissions are granted at install. */
        void onAndroidSDKUnderM();
    }

    public static class DialogConfig {
        private String requestDialogTitle;
        private String requestDialogMessage;
        private String requestDialogPositiveBtnText;
        private String requestDialogNegativeBtnText;
        private String settingDialogTitle;
        private String settingDialogMessage;
        private String settingPositiveBtnText;

        public void setRequestDialogTitle(String text) {
            requestDialogTitle = text;
        }

        public void setRequestDialogMessage(String text) {
            requestDialogMessage = text;
        }

        public void setRequestDialogPositiveBtnText(String text) {
            requestDialogPositiveBtnText = text;
        }

        public void setRequestDialogNegativeBtnText(String text) {
            requestDialogNegativeBtnText = text;
        }

        public void setSettingDialogTitle(String text) {
            settingDialogTitle = text;
        }

        public void setSettingDialogMessage(String text) {
            settingDialogMessage = text;
        }

        public void setSettingPositiveBtnText(String text) {
            settingPositiveBtnText = text;
        }
    }

    public PermissionHelper(Activity activity, String[] permissions, OnCallback callback, DialogConfig dialogConfig) {
        this.activity = activity;
        this.permissions = permissions;
        this.callback = callback;
        this.dialogConfig = dialogConfig;
    }

    public boolean lacksPermissions() {
        return PermissionsChecker.lacksPermissions(activity, permissions);
    }

    /**
     * Asks the activity for each permission's current state instead of relying on a grant array,
     * and keeps the order of the permissions array.
     */
    private List<String> denied() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public void requestPermissions() {
        // Below API 23 there is no runtime prompt, so no dialog is shown and the check that needs
        // API 23 is never reached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onAndroidSDKUnderM();
            return;
        }
        final List<String> denied = denied();
        if (denied.isEmpty()) {
            callback.onAllGrand();
            return;
        }
        // Only the missing permissions are asked for; e.g. with CAMERA granted and LOCATION
        // missing, the system prompt shows LOCATION alone.
        new AlertDialog.Builder(activity)
                .setTitle(dialogConfig.requestDialogTitle)
                .setMessage(dialogConfig.requestDialogMessage)
                .setPositiveButton(dialogConfig.requestDialogPositiveBtnText,
                        (dialog, which) -> activity.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE))
                .setNegativeButton(dialogConfig.requestDialogNegativeBtnText, (dialog, which) -> callback.onDeny(denied))
                .show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> denied = denied();
        if (denied.isEmpty()) {
            callback.onAllGrand();
            return;
        }
        // After a refusal, shouldShowRequestPermissionRationale returns false once the user has
        // chosen not to be asked again, so such permissions can only be granted from the app's
        // settings page.
        List<String> forGood = new ArrayList<>();
        for (String permission : denied) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                forGood.add(permission);
            }
        }
        // Every refusal can still be asked again, so no settings dialog appears.
        if (forGood.isEmpty()) {
            callback.onDeny(denied);
            return;
        }
        // The settings dialog has only a positive button, which opens this app's details page in
        // the system settings.
        new AlertDialog.Builder(activity)
                .setTitle(dialogConfig.settingDialogTitle)
                .setMessage(dialogConfig.settingDialogMessage)
                .setPositiveButton(dialogConfig.settingPositiveBtnText, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                .show();
        // The callback runs right after show, without waiting for the user's choice, and lists
        // only the permissions refused for good.
        callback.onPermissionsSettingsTipDialog(forGood);
    }
}
