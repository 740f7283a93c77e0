package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Stand-in for the Play APK-expansion downloader's client helper: it starts the download service
 * unless the expansion files are already complete, handing on the intent that the notification
 * opens.
 */
public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        if (DownloaderService.getDownloadState(context) == DownloaderService.STATE_COMPLETED) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent start = new Intent(context, serviceClass);
        if (notificationClient != null) {
            start.putExtra("EPI", notificationClient);
        }
        context.startService(start);
        return LVL_CHECK_REQUIRED;
    }
}
