/*
 * Stores app configs as JSON strings in the "gpc_app_config" local storage, keyed by type and
 * name.
 */
package com.garbelix.sdk.utils.common.config;

import android.content.Context;

import com.garbelix.sdk.service.appconf.GPCAppConfData;
import com.garbelix.util.LocalStorage;

/**
 * The local copies of the app configs, one per name and type.
 */
public class AppConfigStorage {
    private final LocalStorage storage;

    public AppConfigStorage(Context context) {
        storage = new LocalStorage(context, "gpc_app_config");
    }

    private static String key(String name, int type) {
        // For example, name "main" with type 2 gives the key "config_2_main".
        return "config_" + type + "_" + name;
    }

    /** The stored copy, or null. */
    public GPCAppConfData getLocalConfig(String name, int type) {
        String json = storage.readString(key(name, type));
        // An empty string read back is treated as nothing stored, and the method returns null.
        return json.isEmpty() ? null : GPCAppConfData.fromJson(json);
    }

    public void saveLocalConfig(String name, GPCAppConfData data) {
        // The type is derived from the data: primary configs use TYPE_PRIMARY and all others use
        // 2. That matches the key that getLocalConfig builds from the same pair.
        storage.writeString(key(name, data.isPrimaryAppConfig() ? GPCAppConfData.TYPE_PRIMARY : 2), data.toJson());
    }

    public void saveLastPrimaryConfigName(String name) {
        // Kept under its own fixed key, separate from the config entries.
        storage.writeString("last_primary_config_name", name);
    }
}
