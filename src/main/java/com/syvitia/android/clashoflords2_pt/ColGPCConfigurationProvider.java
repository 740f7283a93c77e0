/*
 * Supplies the SDK with the game's settings, built from the main activity passed in and from
 * payV2.GameId. The same game id goes into the configuration object and into getGameId, and the
 * application is taken from the activity, so the activity must already be attached when
 * getApplication is called.
 */
package com.syvitia.android.clashoflords2_pt;

import android.app.Activity;
import android.app.Application;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.push.bean.PushType;

/**
 * What the game tells the SDK: its application, its game id (payV2's), its main activity, and that push
 * goes through Firebase.
 */
public class ColGPCConfigurationProvider implements GPCConfigurationProvider {
    private final Activity mainActivity;

    public ColGPCConfigurationProvider(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public Application getApplication() {
        return mainActivity.getApplication();
    }

    @Override
    public GPCConfiguration createConfiguration() {
        GPCConfiguration configuration = new GPCConfiguration();
        configuration.setGameId(payV2.GameId);
        configuration.setMainActivity(mainActivity);
        return configuration;
    }

    @Override
    public String getGameId() {
        return payV2.GameId;
    }

    @Override
    public boolean isDelayInit() {
        // The SDK is not asked to delay its initialization.
        return false;
    }

    @Override
    public PushType getPushType() {
        return PushType.FCM;
    }
}
