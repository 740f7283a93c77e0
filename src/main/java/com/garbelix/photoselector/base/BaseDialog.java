package com.garbelix.photoselector.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * The dialog twin of {@link BaseActivity}: back goes to {@link #handleOnBackPressed()} on every
 * version, and a dismissed dialog gets {@link #onDestroy()} to let go of what it holds.
 */
public class BaseDialog extends Dialog {
    private OnBackInvokedCallback onBackInvokedCallback;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback = () -> {
                if (!handleOnBackPressed()) {
                    super.onBackPressed();
                }
            };
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && onBackInvokedCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(onBackInvokedCallback);
            onBackInvokedCallback = null;
        }
        onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!handleOnBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * True when the subclass handled back itself; false lets the dialog close.
     */
    public boolean handleOnBackPressed() {
        return false;
    }

    /**
     * Called once the dialog has been dismissed.
     */
    public void onDestroy() {
    }
}
