package com.garbelix.tsh.base;

import android.app.Activity;

import com.garbelix.tsh.ui.TSHybridWebViewDialogController;

/**
 * Opens the help panel as a dialog over the host activity (the dialog model of the ops pages).
 */
public class TSHybridDialogSingleton {
    /**
     * Made eagerly; get() always returns this one instance.
     */
    private static final TSHybridDialogSingleton INSTANCE = new TSHybridDialogSingleton();

    private TSHybridWebViewDialogController current;

    public static TSHybridDialogSingleton get() {
        return INSTANCE;
    }

    public TSHybridWebViewDialogController current() {
        return current;
    }

    /**
     * Each call makes a new controller and replaces current; the earlier one is not closed here.
     */
    public void showPanel(Activity activity) {
        TSHybridWebViewDialogController controller = new TSHybridWebViewDialogController(activity);
        controller.setConfig(new TSHybridWebViewDialogController.Companion.TSHDialogConfig());
        controller.setHostActivity(activity);
        controller.show();
        // Set after show(), so during show() current() still gives the previous controller.
        current = controller;
    }
}
