/*
 * Builds the basic "sdk.device" event. It records the integrated SDKs, the app package and version
 * name, and the device model, brand and API level. Timing decisions and post-send bookkeeping are
 * delegated to the injected rule, which GeneralGenerativeRule or DailyGenerativeRule can supply.
 */
package com.garbelix.sdk.eventcollection.internal.device;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

public class SDKDeviveEvent extends AbstractDeviceEvent {

    private static final String TAG = "SDKDeviveEvent";

    public final static String EVENT_NAME = "sdk.device";

    public EventGenerativeRule generativeRule;

    public SDKDeviveEvent(Context context, EventGenerativeRule generativeRule) {
        super(context);
        LogUtils.d(TAG, "" + eventName());
        this.generativeRule = generativeRule;
    }

    @Override
    public String eventName() {
        return EVENT_NAME;
    }

    @Override
    public JSONObject value(Activity activity) {
        // Each group is filled in its own try block, so a failure in one group still leaves the
        // other groups' keys in the result.
        JSONObject local = new JSONObject();
        try {
            local.put("app_sdks_integrated", this.sdksParts().toString());
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        try {
            local.put("app_id", DeviceUtil.getAppPackageName(getContext()));
            local.put("app_version_name", DeviceUtil.getAppVersionName(getContext()));
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        try {
            local.put("device_model_name", Build.MODEL);
            local.put("device_brand_name", Build.BRAND);
            // Stores the integer API level, for example 33, under this key.
            local.put("android_version_name", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return local;
    }

    public JSONObject deviceParts(Activity activity) {
        JSONObject extras = new JSONObject();
        return extras;
    }

    @Override
    public boolean shouldGenerate(JSONObject data) {
        // The rule's answer is returned unchanged; update later tells the same rule that the event
        // was produced.
        return generativeRule.shouldGenerate(data);
    }

    @Override
    public void update(JSONObject data) {
        generativeRule.generated(data);
    }

}
