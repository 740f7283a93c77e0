/*
 * Wraps an externally obtained app config's content and server timestamp in GPCAppConfData and
 * always marks the result as primary.
 */
package com.garbelix.sdk.utils.common.config;

import android.content.Context;

import com.garbelix.sdk.bean.GPCExternalAppConfig;
import com.garbelix.sdk.service.appconf.GPCAppConfData;

/**
 * Turns a primary config the game got elsewhere into config data.
 */
public class AppConfDataGenerator {

    /**
     * The context is not kept.
     */
    public AppConfDataGenerator(Context context) {
    }

    public GPCAppConfData create(Context context, GPCExternalAppConfig appConfig) {
        GPCAppConfData data = new GPCAppConfData(appConfig.getContent(), appConfig.getServerTimestamp());
        // The type is fixed to primary whatever the content holds.
        data.setConfigType(GPCAppConfData.TYPE_PRIMARY);
        return data;
    }
}
