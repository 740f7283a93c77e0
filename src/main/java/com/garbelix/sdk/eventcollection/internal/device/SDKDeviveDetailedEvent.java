/*
 * Builds the "sdk.device.detailed" event. Its value is the JSON from JECHelper.value, extended
 * with the list of integrated SDKs as a string. The injected rule decides when the event is
 * generated and what is recorded once it is.
 */
package com.garbelix.sdk.eventcollection.internal.device;

import android.app.Activity;
import android.content.Context;

import com.garbelix.sdk.jarvis.helper.JECHelper;
import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKDeviveDetailedEvent extends AbstractDeviceEvent {

    private static final String TAG = "SDKDeviveDetailedEvent";

    public final static String EVENT_NAME = "sdk.device.detailed";

    /**
     * Receives every shouldGenerate and update call, so it must be non-null before either is
     * called.
     */
    public EventGenerativeRule generativeRule;

    public SDKDeviveDetailedEvent(Context context,EventGenerativeRule generativeRule) {
        super(context);
        LogUtils.d(TAG,"" + eventName());
        this.generativeRule = generativeRule;
    }

    @Override
    public boolean shouldGenerate(JSONObject data) {
        return generativeRule.shouldGenerate(data);
    }

    @Override
    public void update(JSONObject data) {
        generativeRule.generated(data);
    }

    @Override
    public JSONObject value(Activity activity) {

        JSONObject local = JECHelper.value(getContext(), activity);
        try {
            // If the put throws, the error is logged and the object is returned without this key.
            local.put("app_sdks_integrated",this.sdksParts().toString());
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }

        return local;
    }

    @Override
    public String eventName() {
        return EVENT_NAME;
    }

}
