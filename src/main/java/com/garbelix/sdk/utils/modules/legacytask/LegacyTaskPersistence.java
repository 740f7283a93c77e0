/*
 * Serializes each LegacyTask to a JSON object of type, name and data and writes it into the
 * gpc_legacy_tasks local storage under the task's id.
 */
package com.garbelix.sdk.utils.modules.legacytask;

import android.content.Context;

import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

/**
 * Keeps legacy tasks in local storage, one entry per task id.
 */
public class LegacyTaskPersistence {
    private static final String TAG = "LegacyTaskPersistence";
    private final LocalStorage storage;

    public LegacyTaskPersistence(Context context) {
        storage = new LocalStorage(context, "gpc_legacy_tasks");
    }

    public void save(LegacyTask task) {
        try {
            // org.json drops a key put with a null value, so a null name or data is absent from
            // the stored JSON.
            storage.writeString(task.getTaskId(), new JSONObject().put("type", task.getType())
                    .put("name", task.getName()).put("data", task.getData()).toString());
        } catch (Exception e) {
            LogUtils.e(TAG, "save " + task, e);
        }
    }
}
