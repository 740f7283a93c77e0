package com.google.android.vending.expansion.downloader.impl;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Stand-in for the Play APK-expansion downloader's service (Play's download and licensing servers
 * can't be reached here). Each start runs the licence check that must pass before the expansion
 * files may be fetched; the licence stand-in always refuses, so the state ends at
 * {@link #STATE_FAILED_UNLICENSED} and nothing is downloaded. The state is kept for
 * {@link #getDownloadState(Context)}.
 */
public abstract class DownloaderService extends IntentService {

    public static final int STATE_IDLE = 1;
    public static final int STATE_FETCHING_URL = 2;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_FAILED_UNLICENSED = 15;
    public static final int STATE_FAILED_FETCHING_URL = 16;

    private static final String TAG = "LVLDL";
    private static final String PREFS = "com.google.android.vending.expansion.downloader";

    public DownloaderService() {
        super("LVLDownloadService");
    }

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    public static int getDownloadState(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("state", STATE_IDLE);
    }

    private void setState(int state) {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putInt("state", state).commit();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        setState(STATE_FETCHING_URL);
        new LicenseChecker(this, getPublicKey()).checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                setState(STATE_COMPLETED);
            }

            @Override
            public void dontAllow(int reason) {
                Log.w(TAG, "licence refused: " + reason);
                setState(STATE_FAILED_UNLICENSED);
            }

            @Override
            public void applicationError(int errorCode) {
                Log.w(TAG, "licence check error: " + errorCode);
                setState(STATE_FAILED_FETCHING_URL);
            }
        });
    }
}
