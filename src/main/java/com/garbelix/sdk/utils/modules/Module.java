package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

/**
 * A part of the SDK that ModulesManager drives through the start phases and id changes.
 */
public interface Module {
    /**
     * Only onPreInit gets the context and configuration; modules keep whatever they need from it.
     */
    void onPreInit(Context context, GPCConfiguration configuration);

    void onAsyncInit();

    void onDelayedInit();

    void onInitFinish();

    /**
     * The change callbacks pass both the old and the new id.
     */
    void onUserIdChange(String oldUserId, String newUserId);

    void onGameIdChange(String oldGameId, String newGameId);

    void onSessionIdChange(String oldSessionId, String newSessionId);

    void onDestroy();
}
