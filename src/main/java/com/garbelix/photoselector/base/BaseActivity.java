/*
 * Gives subclasses one back-navigation hook: handleOnBackPressed returns true when the subclass
 * has consumed the back event. On API 33 and later, a callback registered in onCreate calls the
 * hook and finishes the activity if it returns false, and onDestroy unregisters that callback. On
 * earlier releases onBackPressed calls the hook and falls back to the default handling.
 */
package com.garbelix.photoselector.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public class BaseActivity extends Activity {
    private OnBackInvokedCallback onBackInvokedCallback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback = () -> {
                if (!handleOnBackPressed()) {
                    finish();
                }
            };
            getOnBackInvokedDispatcher()
                    .registerOnBackInvokedCallback(
                            OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                            onBackInvokedCallback
                    );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && onBackInvokedCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(onBackInvokedCallback);
        }
    }

    @Override
    public void onBackPressed() {
        if (!handleOnBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * By default nothing is consumed, so back finishes the activity.
     */
    protected boolean handleOnBackPressed() {
        return false;
    }

}
