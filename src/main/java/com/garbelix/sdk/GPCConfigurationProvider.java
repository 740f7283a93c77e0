package com.garbelix.sdk;

import android.app.Application;

import com.garbelix.sdk.push.bean.PushType;

/**
 * Implemented by the game: what the SDK needs from it to start.
 */
public interface GPCConfigurationProvider {
    Application getApplication();

    GPCConfiguration createConfiguration();

    String getGameId();

    boolean isDelayInit();

    PushType getPushType();
}
