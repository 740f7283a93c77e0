/*
 * Receives Getui push SDK callbacks for the app, mostly logging them. When the SDK hands over a
 * client id, it is stored as the registration id and reported to the device service together with
 * the user and game ids that GPCGeTuiPushNotification stored earlier. Pass-through payloads are
 * decoded to JSON and passed to the handler that a concrete subclass supplies through getHandler.
 */
package com.garbelix.sdk.push.getui;

import android.content.Context;

import com.garbelix.sdk.push.GPCPushType;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;

public abstract class GPCGeTuiIntentService extends GTIntentService {

    public static final String TAG = "GeTuiIntentService";

    public GPCGeTuiIntentService() {}

    /**
     * 通知到达回调
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        LogUtils.d(TAG, "onNotificationMessageArrived -> " + "appid = " + msg.getAppid() + "\ntaskid = "
                + msg.getTaskId() + "\nmessageid = " + msg.getMessageId() + "\npkg = " + msg.getPkgName() + "\ncid = "
                + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

    /**
     * 通知点击回调
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        LogUtils.d(TAG, "onNotificationMessageClicked -> " + "appid = " + msg.getAppid() + "\ntaskid = "
                + msg.getTaskId() + "\nmessageid = " + msg.getMessageId() + "\npkg = " + msg.getPkgName() + "\ncid = "
                + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

    /**
     * 接收 cid，保存到本地并上报推送 token
     */
    @Override
    public void onReceiveClientId(Context context, String s) {
        LogUtils.d(TAG, "onReceiveClientId -> clientid = " + s);

        // A fresh storage object is opened per callback; each one opens the same named local
        // store, so this reads what initGeTuiService wrote there.
        GPCGeTuiPushStorageService storageService = new GPCGeTuiPushStorageService(context);
        storageService.setRegId(s);

        LogUtils.d(TAG, "current registrationId: " + s);
        String userId = storageService.currentUserId();
        String gameId = storageService.currentGameId();
        LogUtils.d(TAG, "current userId: " + userId);
        LogUtils.d(TAG, "current gameId: " + gameId);
        // Registers under GETUI_NEW with an empty third argument, whereas GPCGeTuiPushNotification
        // reports GETUI as its push type.
        MiscFactory.getMobileDeviceService(context).registerDevice(GPCPushType.GETUI_NEW.toString(), s, "", userId, gameId);
    }


    /**
     * cid 在线状态变化
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtils.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    /**
     * 命令执行结果回执
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtils.d(TAG, "onReceiveCommandResult -> " + cmdMessage);

        cmdMessage.getAction();
    }

    /**
     * 接收透传消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        LogUtils.d(TAG, "onReceiveMessageData");

        byte[] payload = msg.getPayload();
        // A null payload is ignored without any log line.
        if (payload != null) {
            try {
                // Decodes with the platform default charset, which is UTF-8 on Android.
                String data = new String(payload);
                LogUtils.d(TAG, "Get payload data:" + data);
                JSONObject dataJson = new JSONObject(data);
                // getHandler is called for every message; invalid JSON or an exception thrown by
                // the handler is caught below and logged as a warning, so the message is dropped
                // and the callback still returns normally.
                getHandler().handle(dataJson);
            } catch (Exception ex) {
                LogUtils.w(TAG, "", ex);
            }
        }
    }

    /**
     * 推送服务的 pid
     * @param context
     * @param pid
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtils.d(TAG, "onReceiveServicePid -> " + pid);
    }

    /**
     * 返回处理透传消息的 handler
     *
     */
    public abstract GPCGeTuiPushMessageHandler getHandler();

}
