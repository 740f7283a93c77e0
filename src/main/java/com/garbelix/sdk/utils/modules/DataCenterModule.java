/*
 * Keeps a session id in a static field shared by all instances, and per instance a key-to-object
 * map that other code fills with put and reads with get. Session changes go through setSessionId,
 * which forwards each real change to ModulesManager.onSessionIdChange. onDestroy empties the map
 * but leaves the session id as it is. The device-registration helpers at the end wrap the map
 * under the key "DeviceRegisterId".
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.bean.GPCDeviceIdInfo;
import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Data storage center
 */
public class DataCenterModule implements Module {
    /**
     * Being public, the field can also be written directly, which bypasses the null check and
     * change dispatch that setSessionId performs.
     */
    public static String sessionId;
    private static final String TAG = "DataCenterModule";
    private Map<String, Object> dataMap = new HashMap<>();

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        if(null == sessionId){
            LogUtils.w(TAG,"sessionId is null. Please check it.");
            return;
        }

        // Setting the same id again does nothing, so listeners hear only real changes. The first
        // id set is reported with an oldSessionId of null.
        if (sessionId.equals(DataCenterModule.sessionId)) {
            LogUtils.d(TAG,"sessionId is same.Ignore.");
            return;
        }

        String oldSessionId = DataCenterModule.sessionId;
        // The field is updated before listeners are told, so a listener that calls getSessionId
        // already sees the new id.
        DataCenterModule.sessionId = sessionId;

        // An SDK that is not initialised is only logged; the new id is still stored and
        // dispatched.
        if (!ModulesManager.isInited()) {
            LogUtils.e(TAG,"SDK not Inited!!");
        }

        ModulesManager.onSessionIdChange(oldSessionId, sessionId);
    }

    /**
     * Returns null for an absent key and also for a key stored with null. The cast is unchecked,
     * so the result takes whatever type the caller assigns it to.
     */
    public <T> T get(String key) {
        if (!dataMap.containsKey(key)) {
            return null;
        }

        try {
            return (T) dataMap.get(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    public <T> void put(String key, T data) {
        LogUtils.d(TAG,"put key:"+key+", data: "+data.toString());
        // A second put with the same key replaces the earlier value.
        dataMap.put(key, data);
    }


    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onUserIdChange(String oldUserId, String newUserId) {

    }

    @Override
    public void onGameIdChange(String oldUserId, String newUserId) {

    }

    @Override
    public void onDestroy() {
        // The map is cleared and then replaced with a new one, so anything holding the old map
        // sees it empty.
        dataMap.clear();
        dataMap = new HashMap<>();
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }


    /** Helper methods for common data **/

    public void setDeviceRegisterId(GPCDeviceIdInfo deviceRegisterId){
        put("DeviceRegisterId", deviceRegisterId);
    }

    public GPCDeviceIdInfo getDeviceRegisterId(){
        return get("DeviceRegisterId");
    }

    /**
     * Never returns null. An empty string means no registration is stored, or the stored one gives
     * no guest id.
     */
    public String getGuestDeviceId(){
        GPCDeviceIdInfo deviceIdInfo = get("DeviceRegisterId");
        if(deviceIdInfo == null){
            return "";
        }
        String deviceId = deviceIdInfo.toGuestDeviceId();
        if(deviceId == null){
            return "";
        }
        return deviceId;
    }
}
