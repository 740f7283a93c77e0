/*
 * Decides whether a device event is due and records each send. An event is due on the first send,
 * after more than 24 hours, or when an MD5 of the event data plus four provider IDs differs from
 * the hash stored at the last send. shouldGenerate leaves its hash in the md5 field, and generated
 * persists that hash together with the timestamp and first-send flag. generated is therefore meant
 * to follow shouldGenerate for the same data.
 */
package com.garbelix.sdk.eventcollection.internal.device;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

import org.json.JSONObject;

public class GeneralGenerativeRule implements EventGenerativeRule {

    private static final String TAG = "GeneralGenerater";

    private static final String DEVICE_EVENT_LAST_SEND_TIMESTAMP = "device_event_last_send_timestamp";
    private static final String DEVICE_EVENT_INFO_MD5 = "device_event_info_md5";
    /**
     * The name is negated: a stored true means a send has already been recorded.
     */
    private static final String IS_NOT_FIRST_SEND_DEVICE_INFO = "is_not_first_send_device_info";

    public Context context;
    public EventPacketContextProvider provider;

    public LocalStorage deviceEventProfile;

    /**
     * Holds the hash from the latest shouldGenerate call so that generated can reuse it; it is
     * public, shared state.
     */
    public String md5;

    public GeneralGenerativeRule(Context context, EventPacketContextProvider provider) {
        this.context = context;
        this.provider = provider;
        this.deviceEventProfile = new LocalStorage(context, "device_event_info.profile");
    }

    @Override
    public void generated(JSONObject data) {
        LogUtils.i(TAG, "udpate sdk.device");
        // The hash is recomputed only when md5 is empty, so after a shouldGenerate call on other
        // data, that earlier hash is the one stored.
        if (TextUtils.isEmpty(md5)) {
            md5 = getDeviceInfoMD5(data);
        }
        deviceEventProfile.writeString(DEVICE_EVENT_INFO_MD5, md5);
        deviceEventProfile.writeLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP, System.currentTimeMillis());
        deviceEventProfile.writeBoolean(IS_NOT_FIRST_SEND_DEVICE_INFO, true);
    }

    public String getDeviceInfoMD5(JSONObject data){
        String uiid = provider.getUIID();
        String adid = provider.getADID();
        String udid = provider.getUDID();
        String oaid = provider.getOAID();
        // Plain concatenation, so a change in any ID changes the hash, and a null ID contributes
        // the text "null".
        String combine = data.toString() + uiid + adid + udid + oaid;
        return new MD5().getMD5ofStr(combine);
    }

    @Override
    public boolean shouldGenerate(JSONObject data) {
        // All three checks run even after one passes, so md5 is refreshed on every call.
        boolean should = false;

        boolean isNotFirstSendDeviceInfo = deviceEventProfile.readBoolean(IS_NOT_FIRST_SEND_DEVICE_INFO);
        if (!isNotFirstSendDeviceInfo) {
            LogUtils.d(TAG, "sdk.device send for First.");
            should = !isNotFirstSendDeviceInfo;
        }

        long last_send_timestamp = deviceEventProfile.readLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP);
        if ((System.currentTimeMillis() - last_send_timestamp) > 1000 * 60 * 60 * 24) {
            LogUtils.d(TAG, "sdk.device send for More than one day.");
            should = true;
        }

        // Assigned unconditionally so that a later generated() stores the hash for this exact
        // data.
        md5 = getDeviceInfoMD5(data);
        String last_device_info_md5 = deviceEventProfile.readString(DEVICE_EVENT_INFO_MD5);
        if (!TextUtils.equals(md5, last_device_info_md5)) {
            LogUtils.d(TAG, "sdk.device send for context changed.");
            should = true;
        }

        return should;
    }
}
