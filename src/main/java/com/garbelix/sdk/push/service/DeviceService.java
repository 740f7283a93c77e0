package com.garbelix.sdk.push.service;

import android.content.Context;

/**
 * The backend's push device endpoints: register, unregister and mark a message's state.
 */
public interface DeviceService {
    void markMessage(String messageId, String state, MessageMarkingListener listener);

    /**
     * type takes a GPCPushType name; oldRegId is sent along with the new regId.
     */
    void registerDevice(Context context, String gameId, String type, String regId, String oldRegId,
                        String userId, String adId, DeviceRegistrationListener listener);

    void unregisterDevice(String regId, DeviceUnregistrationListener listener);
}
