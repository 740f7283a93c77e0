package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.jarvis.utils.JSDKMeta;
import com.garbelix.sdk.jarvis.utils.JSDKMetaUtil;

import java.util.List;

/**
 * What the SDK knows about the app it runs in: the SDKs' metas.
 */
public class ContextModule extends BaseModule {
    /**
     * The field is null until onPreInit has run.
     */
    public List<JSDKMeta> sdkMeta;

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        sdkMeta = JSDKMetaUtil.getSDKMetas(context, null);
    }

    public List<JSDKMeta> getSdkMeta() {
        return sdkMeta;
    }
}
