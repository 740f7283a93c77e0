/*
 * Turns a Getui pass-through JSON object into a GPCPushMessage and hands it to the inherited
 * handleMessage, using the handlerType the superclass keeps; concrete subclasses supply the rest
 * of the handling.
 */
package com.garbelix.sdk.push.getui;

import push.handler.PushMessageHandler;

import android.content.Context;

import com.garbelix.sdk.push.GPCPushMessage;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

public abstract class GPCGeTuiPushMessageHandler extends PushMessageHandler {

    public static final String TAG = "GPCGeTuiPushMessageHandler";

    /**
     * @param context 用于初始化各种服务和管理器
     * @param handlerType 消息处理类型
     */
    public GPCGeTuiPushMessageHandler(Context context, int handlerType) {
        super(context, handlerType);
    }

    /**
     * @param context 用于初始化各种服务和管理器
     */
    public GPCGeTuiPushMessageHandler(Context context) {
        super(context);
    }

    /**
     * 处理推送消息回调
     *
     * @param dataJson 包含 message 的 json 对象
     */
    public void handle(JSONObject dataJson) {
        LogUtils.e(TAG, "PushMessageHandler:onMessage");
        // A null context is only logged; parsing and handling still run afterwards.
        if (context == null) {
            LogUtils.e(TAG, "context is null!");
        } else {
            LogUtils.d(TAG, "context is not null!");
        }
        // 转换成 PushMessage 并处理
        handleMessage(parseMessage(dataJson, handlerType));
    }

    /**
     * 将 json 数据转换为 PushMessage
     *
     */
    public GPCPushMessage parseMessage(JSONObject dataJson, int handlerType) {
        // handle calls this, so overriding it in a subclass changes how every incoming message is
        // built.
        return GPCPushMessage.create(dataJson, handlerType);
    }

    /**
     * 将 json 数据转换为 PushMessage
     *
     */
    public GPCPushMessage parseMessageCompat(JSONObject dataJson, int handlerType) {
        // Same body as parseMessage, but handle never calls it.
        return GPCPushMessage.create(dataJson, handlerType);
    }
}
