package com.garbelix.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The SDK's activities: they keep their context and may take the back key.
 */
public class GPCBaseActivity extends Activity {
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for subclasses; it is this activity, not the application.
        context = this;
    }

    /** Returns true when the back key was handled. */
    public boolean handleOnBackPressed() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // A subclass that returns true stops the default finish.
        if (!handleOnBackPressed()) {
            super.onBackPressed();
        }
    }
}
