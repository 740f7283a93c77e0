package com.syvitia.android.clashoflords2_pt;

import android.app.Activity;
import android.app.Application;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.push.bean.PushType;

/**
 * What the game tells the SDK: its application, its game id, its main activity, and that push
 * goes through Firebase.
 */
public class ColGPCConfigurationProvider implements GPCConfigurationProvider {
    /** The game's id in the SDK's backend (the same as payV2.GameId). */
    public static final String GAME_ID = "1034229902";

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
        configuration.setGameId(GAME_ID);
        configuration.setMainActivity(mainActivity);
        return configuration;
    }

    @Override
    public String getGameId() {
        return GAME_ID;
    }

    @Override
    public boolean isDelayInit() {
        return false;
    }

    @Override
    public PushType getPushType() {
        return PushType.FCM;
    }
}
