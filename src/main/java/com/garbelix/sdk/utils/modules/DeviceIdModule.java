package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.bean.GPCDeviceIdInfo;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import java.util.UUID;

/**
 * The device's register id: a UUID made on first start and kept in local storage; it is handed to
 * the data center.
 */
public class DeviceIdModule extends BaseModule {
    private static final String TAG = "DeviceIdModule";
    private static final String KEY = "device_register_id";
    private LocalStorage storage;

    /**
     * dataCenterModule must be ready before this runs, since the id is handed to it here.
     */
    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        storage = new LocalStorage(context, "gpc_device_id");
        String id = storage.readString(KEY);
        // On first start, or after the storage was cleared, a new id is made.
        if (id.isEmpty()) {
            resetDeviceRegisterIdWithUUID();
        } else {
            ModulesManager.dataCenterModule().setDeviceRegisterId(new GPCDeviceIdInfo(id));
        }
    }

    /** Gives the device a new id. */
    public void resetDeviceRegisterIdWithUUID() {
        // A random UUID string, e.g. 36 characters with hyphens.
        String id = UUID.randomUUID().toString();
        storage.writeString(KEY, id);
        ModulesManager.dataCenterModule().setDeviceRegisterId(new GPCDeviceIdInfo(id));
        LogUtils.i(TAG, "new device register id");
    }
}
