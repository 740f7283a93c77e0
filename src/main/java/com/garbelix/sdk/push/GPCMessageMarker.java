/*
 * Marks pushed messages as read and reports the app's state when a message arrives.
 * markMessageRead handles every marking: an empty id is logged and dropped, an initialized SDK
 * sends the marking straight to the device service, and otherwise the marking is saved as a JSON
 * legacy task for later. onMessage logs and delegates to it. onMessageUpdateState reads the id and
 * state from an intent's extras, marks only state "2" as "3", and then clears those extras.
 */
package com.garbelix.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.push.service.MessageMarkingListener;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.legacytask.LegacyTask;
import com.garbelix.sdk.utils.modules.legacytask.LegacyTaskPersistence;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;
import com.garbelix.util.backgroundcheck.SDKBackgroundUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCMessageMarker {
    public static final String TAG = "GPCMessageMarker";

    public static void markMessageRead(final Context context, String messageId, String messageState) {
        LogUtils.d(TAG, "onMessageRead:" + messageId + ", " + messageState);
        if (TextUtils.isEmpty(messageId)) {
            LogUtils.e(TAG, "Invalid Content, messageId is null!");
        } else if (ModulesManager.isInited()) {
            LogUtils.d(TAG, "ModulesManager.isInited() : true");
            // The listener only logs the outcome; a failed marking is neither retried nor saved.
            MiscFactory.getDeviceService().markMessage(messageId, messageState, new MessageMarkingListener() {
                @Override
                public void onMessageMarkingFinished(GPCException exception) {
                    if (exception.isNone()) {
                        LogUtils.i(GPCMessageMarker.TAG, "onMessageRead success");
                    } else {
                        LogUtils.i(GPCMessageMarker.TAG, "onMessageRead failed");
                    }
                }
            });
        } else {
            // Not initialized yet: persist the marking as a legacy task to be sent later.
            LogUtils.d(TAG, "ModulesManager.isInited() : false");
            LegacyTask legacyTask = new LegacyTask();
            legacyTask.setTaskId(UUID.randomUUID().toString());
            legacyTask.setType(1);
            legacyTask.setName("MessageRead");
            try {
                JSONObject json = new JSONObject();
                json.put("message_read_id", messageId);
                json.put("message_read_type", messageState);
                // If building the JSON fails, the task is still saved, but without data.
                legacyTask.setData(json.toString());
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
            LogUtils.d(TAG, "save:" + legacyTask.toString());
            new LegacyTaskPersistence(context).save(legacyTask);
        }
    }

    /**
     * Offline and background both map to "2"; only an app running in the foreground gets "5".
     */
    public static String getAPPState(Context context) {
        if (!DeviceUtil.isAPPRun(context)) {
            LogUtils.i(TAG, "Received message when app is offline");
            return "2";
        } else if (SDKBackgroundUtil.isAppInForeground(context)) {
            LogUtils.i(TAG, "Received message when app in foreground");
            return "5";
        } else {
            LogUtils.i(TAG, "Received message when app in background");
            return "2";
        }
    }

    public static void onMessage(Context context, String messageId, String messageState) {
        LogUtils.i(TAG, "Received messageId: " + messageId);
        LogUtils.i(TAG, "State of queue to be updated to: " + messageState);
        markMessageRead(context, messageId, messageState);
    }

    public static void onMessageUpdateState(Context context, Intent intent) {
        LogUtils.i(TAG, "onMessageUpdateState");
        if (intent == null) {
            LogUtils.i(TAG, "intent is null.");
        } else if (intent.getExtras() == null) {
            LogUtils.i(TAG, "intent.getExtras() is null.");
        } else {
            String messageId = intent.getExtras().getString("messageId");
            String messageState = intent.getExtras().getString("messageState");
            LogUtils.i(TAG, "onMessageUpdateState:" + messageId + "," + messageState);
            // Requires a non-empty id and a state of exactly "2". Any other state leaves the
            // message unmarked, but the extras are still cleared.
            if (!(messageId == null || messageId.equals("")) && messageState != null && messageState.equals("2")) {
                markMessageRead(context, messageId, "3");
            }
            // Clearing runs whenever extras exist, so redelivering the same intent finds an empty
            // id and marks nothing a second time.
            clearMessageExtras(intent);
        }
    }

    public static void clearMessageExtras(Intent intent) {
        // Overwrites the extras rather than removing them, so later reads get an empty id and
        // state "0" instead of null.
        intent.putExtra("messageId", "");
        intent.putExtra("messageState", "0");
    }
}
