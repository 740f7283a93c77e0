/*
 * Models one push message and turns it into an in-app broadcast, a system notification, or both. A
 * message is built from a Bundle or a JSONObject using the keys msg, m_crm, m_qid, m_display and
 * m_source. notify always broadcasts toBundle to GPCNotificationMessageCenter first, then shows a
 * notification only when shouldShowNotification allows it. launchNotification aims the
 * notification at the app's launcher activity, carrying the message id and app state. It picks the
 * PendingIntent flags and the notification builder according to the SDK level.
 */
package com.garbelix.sdk.push;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;
import com.garbelix.util.Utils;
import com.garbelix.util.backgroundcheck.SDKBackgroundUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONObject;

public class GPCPushMessage {
    public static final String TAG = "GPCPushMessage";
    /**
     * Shared channel id and name used by notifyWithChannel for every message.
     */
    public static String CHANNEL_ID = "1";
    public static String CHANNEL_NAME = "Channel1";
    public String msg;
    public String messageId;
    public String display;
    public String crmInfo;
    public String source;
    public int iconResId;
    /**
     * When true, the notification is shown even while the app is in the foreground.
     */
    public boolean notificationsEnabledInGame = false;


    public GPCPushMessage(int iconResId, String msg, String crmInfo, String messageId, String display, String source) {
        this.msg = msg;
        this.crmInfo = crmInfo;
        this.messageId = messageId;
        this.display = display;
        this.iconResId = iconResId;
        this.source = source;
    }

    /**
     * Returns null only for a null bundle. Missing keys become null fields, because
     * Bundle.getString returns null for absent keys.
     */
    public static GPCPushMessage create(Bundle bundle, int iconResource) {
        if (bundle != null) {
            String msg = bundle.getString("msg");
            String crm = bundle.getString("m_crm");
            String qid = bundle.getString("m_qid");
            String display = bundle.getString("m_display");
            String source = bundle.getString("m_source");

            LogUtils.d(TAG, "msg:" + msg + ",crm:" + crm + ",qid:" + qid + ",display:" + display + ",source:" + source);
            return new GPCPushMessage(iconResource, msg, crm, qid, display, source);
        } else {
            return null;
        }
    }

    /**
     * Requires both msg and m_qid; if either is absent or JSON null, the method logs and returns
     * null. Any exception is caught and also gives null, including a null params.
     */
    public static GPCPushMessage create(JSONObject params, int iconResource) {
        GPCPushMessage GPCPushMessage = null;
        try {
            if (params.isNull("msg")) {
                LogUtils.e(TAG, "The data is illegal. msg not found.");
                return null;
            }
            if (params.isNull("m_qid")) {
                LogUtils.e(TAG, "The data is illegal. m_qid not found.");
                return null;
            }
            String msg = params.getString("msg");
            String qid = params.getString("m_qid");
            // Optional fields default to "", so the TextUtils.isEmpty checks treat absent and
            // empty the same way.
            String crm = !params.isNull("m_crm") ? params.getString("m_crm") : "";
            String display = !params.isNull("m_display") ? params.getString("m_display") : "";
            String source = !params.isNull("m_source") ? params.getString("m_source") : "";

            LogUtils.d(TAG, "msg:" + msg + ",crm:" + crm + ",qid:" + qid + ",display:" + display);
            return new GPCPushMessage(iconResource, msg, crm, qid, display, source);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return GPCPushMessage;
    }

    public Notification buildNotification(Context context, int smallIcon, String title, PendingIntent pendingIntent) {
        // An iconResId of zero or less means no custom large icon, so the application icon is used
        // instead.
        Bitmap icon = iconResId <= 0 ? Utils.getApplicationIconBitmap(context) : BitmapFactory.decodeResource(context.getResources(), iconResId);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(smallIcon)
                .setLargeIcon(icon)
                .setContentIntent(pendingIntent);

        return builder.build();
    }

    /**
     * Uses NotificationChannel, which needs API 26. launchNotification calls this only when the
     * SDK level is above 25.
     */
    public void notifyWithChannel(Context context, int smallicon, String title, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //创造一个渠道
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        //开启通知指示灯
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.setShowBadge(true); //是否在桌面icon右上角展示小红点
        //创建通道，注册到系统
        notificationManager.createNotificationChannel(channel);
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);
        Bitmap icon = iconResId <= 0 ? Utils.getApplicationIconBitmap(context) : BitmapFactory.decodeResource(context.getResources(), iconResId);
        builder.setSmallIcon(smallicon) //设置图标
                .setLargeIcon(icon)
                .setContentIntent(pendingIntent) // 设置PendingIntent
                .setContentTitle(title) // 设置通知标题
                .setAutoCancel(true) // 设置点击后取消Notification
                .setContentText(msg); // 设置通知内容

        //获取Notification
        Notification mNotification = builder.build();

        //发布通知
        notificationManager.notify(randomRequestCode(), mNotification);
    }

    /**
     * The isCustom flag suppresses the system notification, leaving delivery to the broadcast
     * listeners.
     */
    public void notifyIfAllowed(Context context, boolean isCustom, int smallIcon, String title) {
        boolean displayNotification = shouldShowNotification(context, isCustom);
        if (displayNotification) {
            launchNotification(context, smallIcon, title);
        }
    }

    /**
     * setPackage limits delivery to this app, matching the action that
     * GPCNotificationMessageCenter's receiver listens for.
     */
    public void sendToMessageCenter(Context context) {
        Intent intent = new Intent();
        intent.setAction(GPCNotificationMessageCenter.ACTION_CODE_RECEIVER);
        intent.setPackage(context.getPackageName());
        intent.putExtras(toBundle(context));
        context.sendBroadcast(intent);
    }

    public String getCrmInfo() {
        return crmInfo;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * Resolves the launcher activity's class by name. If Class.forName fails, the method returns
     * null and launchNotification posts nothing.
     */
    public Class<?> getLaunchActivity(Context context) {
        Class<?> launchActivity = null;
        String packageName = context.getApplicationContext().getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        String className = launchIntent.getComponent().getClassName();
        try {
            launchActivity = Class.forName(className);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return launchActivity;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMsg() {
        return msg;
    }

    public String getSource() {
        return source;
    }

    public boolean isNotificationsEnabledInGame() {
        return notificationsEnabledInGame;
    }

    /**
     * An empty source or "0" counts as a target. For example, source "2" returns false.
     */
    public boolean isTargetSource() {
        if (TextUtils.isEmpty(source)) {
            LogUtils.d(TAG, "source is null.");
            return true;
        }
        if ("0".equals(source)) {
            LogUtils.d(TAG, "source is " + source);
            return true;
        }
        LogUtils.d(TAG, "source is " + source + ", ignore.");
        return false;
    }

    /**
     * The broadcast is always sent first; the system notification depends on
     * shouldShowNotification.
     */
    public void notify(Context context, boolean isCustom, int smallIcon, String title) {
        sendToMessageCenter(context);
        notifyIfAllowed(context, isCustom, smallIcon, title);
    }

    public void setNotificationsEnabledInGame(boolean enabled) {
        notificationsEnabledInGame = enabled;
    }

    /**
     * Checks are made in order. If crm has text, msg is empty or isCustom is set, the result is
     * false. Otherwise the in-game flag gives true. Otherwise a running app shows the notification
     * only when it is not in the foreground, and an app that is not running always shows it. An
     * exception gives false. For example, crm "", msg "hi", not custom, flag false and app in the
     * foreground gives false.
     */
    public boolean shouldShowNotification(Context context, boolean isCustom) {
        if (!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || isCustom) {
            LogUtils.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || isCustom");
            return false;
        }

        LogUtils.i(TAG, "notificationsEnabledInGame: " + notificationsEnabledInGame);
        if (notificationsEnabledInGame) {
            return true;
        }

        try {
            boolean isAppRun = DeviceUtil.isAPPRun(context);
            LogUtils.d(TAG, "isAPPRun: " + isAppRun);
            if (isAppRun) {
                return !SDKBackgroundUtil.isAppInForeground(context);
            } else {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return false;
    }

    /**
     * A new Random is made each call, giving a value from 0 to 49999. It serves both as the
     * PendingIntent request code and as the notification id.
     */
    public int randomRequestCode() {
        Random rand = new Random();
        int randomIntValue = rand.nextInt(50000);
        LogUtils.i(TAG, "randomIntValue:" + randomIntValue);
        return randomIntValue;
    }

    @SuppressWarnings("deprecation")
    public void launchNotification(Context context, int smallIcon, String title) {
        Class<?> launchActivity = getLaunchActivity(context);
        if (launchActivity == null) {
            return;
        }

        LogUtils.d(TAG, "launchActivity:" + launchActivity.getName());
        Intent intent = new Intent(context, launchActivity);
        Bundle bundle2 = new Bundle();
        bundle2.putString("messageId", messageId); //传递qid
        String appState = GPCMessageMarker.getAPPState(context);//传递消息通知后APP状态
        bundle2.putString("messageState", appState);
        intent.putExtras(bundle2);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of the launcher activity is brought
        // forward and gets the extras through onNewIntent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent;
        int sdkVersion = Build.VERSION.SDK_INT;
        // API 34 and up adds options allowing a background activity start. API 23 and up adds
        // FLAG_IMMUTABLE, which exists from that level. Older versions use only
        // FLAG_UPDATE_CURRENT.
        if (sdkVersion >= 34) {
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
            pendingIntent =
                    PendingIntent.getActivity(
                            context, randomRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, options.toBundle());
        } else if (sdkVersion >= 23) {
            pendingIntent = PendingIntent.getActivity(context,
                    randomRequestCode(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, randomRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        // API 26 and up takes the channel path and returns. APIs 20 to 25 use
        // Notification.Builder, and 19 and below use the legacy build.
        if (sdkVersion > 25) {
            notifyWithChannel(context, smallIcon, title, pendingIntent);
            return;
        }

        Notification notification;
        if (sdkVersion > 19) {
            notification = (Notification) buildNotification(context, smallIcon, title, pendingIntent);
        } else {
            notification = buildLegacyNotification(context, smallIcon, title, pendingIntent);
        }
        // Only the pre-channel path needs this; the channel builder sets auto-cancel itself.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_LIGHTS;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(randomRequestCode(), notification);
    }

    /**
     * Carries the keys the message-center receiver reads, plus m_state for the current app state.
     * The source field is not forwarded.
     */
    public Bundle toBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putString("m_qid", messageId);
        bundle.putString("m_display", display);
        bundle.putString("m_crm", crmInfo);
        String appState = GPCMessageMarker.getAPPState(context);//传递消息通知后APP状态
        bundle.putString("m_state", appState);
        return bundle;
    }

    @SuppressWarnings("deprecation")
    public Notification buildLegacyNotification(Context context, final int icon, final String title, PendingIntent contentIntent) {
        Notification notification = new Notification();
        notification.icon = icon;
        try {
            Method method = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class,
                    PendingIntent.class);
            method.invoke(notification, context, title, this.msg, contentIntent);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            LogUtils.w(TAG, "Method not found", e);
        }
        return notification;
    }

}
