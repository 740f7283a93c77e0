/*
 * Adapts the base PushMessageHandler to this SDK's messages. handle reads the intent extras,
 * builds a GPCPushMessage with the inherited handlerType as the icon resource id, and passes it to
 * handleMessage. buildMessage and parseMessage both wrap the same Bundle factory.
 */
package com.garbelix.sdk.push;

import push.handler.PushMessageHandler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.util.LogUtils;

public abstract class GPCPushMessageHandler extends PushMessageHandler {

    public static final String TAG = "GPCPushMessageHandler";

    public GPCPushMessageHandler(Context context) {
        super(context);
    }

    public GPCPushMessageHandler(Context context, int iconRes) {
        super(context, iconRes);
    }

    public GPCPushMessage buildMessage(Bundle intent, int resId) {
        return GPCPushMessage.create(intent, resId);
    }

    public GPCPushMessage parseMessage(Bundle intent, int resId) {
        return GPCPushMessage.create(intent, resId);
    }

    public void handle(Intent intent) {
        LogUtils.e(TAG, "GPCPushMessageHandler:onMessage");
        if (context == null) {
            LogUtils.e(TAG, "context is null!");
        } else {
            LogUtils.d(TAG, "context is not null!");
        }
        // The message is null when the intent has no extras, and it is passed on as null.
        GPCPushMessage message = buildMessage(intent.getExtras(), handlerType);
        this.handleMessage(message);
    }
}
