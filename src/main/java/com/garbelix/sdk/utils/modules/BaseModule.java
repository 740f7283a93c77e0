/*
 * Gives every Module lifecycle and id-change callback an empty body, so a subclass overrides only
 * the phases it reacts to. The rest stay no-ops.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

/**
 * A module that reacts to none of the phases unless it overrides them.
 */
public abstract class BaseModule implements Module {
    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onDelayedInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onUserIdChange(String oldUserId, String newUserId) {
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {
    }

    @Override
    public void onDestroy() {
    }
}
