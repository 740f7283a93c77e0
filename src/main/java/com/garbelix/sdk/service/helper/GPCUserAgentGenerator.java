package com.garbelix.sdk.service.helper;

import android.content.Context;
import android.os.Build;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.VersionUtil;

/**
 * "<package>/<app version> (Linux; Android <release>; <model>) GPCSDK/<sdk version>".
 */
public class GPCUserAgentGenerator {

    public String generate() {
        Context context = ModulesManager.getContext();
        String app = context == null ? "unknown/0" : DeviceUtil.getAppPackageName(context) + "/" + DeviceUtil.getAppVersionName(context);
        return app + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") " + VersionUtil.getSDKVersionUserAgent();
    }
}
