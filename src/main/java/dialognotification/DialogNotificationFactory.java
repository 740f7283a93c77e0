/*
 * Builds and posts a high-importance system notification whose tap opens an activity: the one
 * named in the config or, failing that, the one from getLaunchActivity, wrapped by
 * TSHIntentHelper.getDialogTicketPanel when the config carries a ticket id. The intent is then
 * wrapped in a PendingIntent with flags chosen by API level. A channel is registered on Android 8
 * and later, and the notification from notificationBuilder is posted.
 */
package dialognotification;

import android.app.ActivityOptions;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.operations.notification.BaseNotificationFactory;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.util.LogUtils;
import com.garbelix.tsh.bean.TSHybridAppearance;
import com.garbelix.tsh.helper.TSHIntentHelper;

/**
 * 消息通知的创建工厂
 */
public class DialogNotificationFactory extends BaseNotificationFactory implements DialogNotificationShower {
    public static final String TAG = "TSHDialogNotification";

    @Override
    public void showNotification(Application application, NotificationConfig config, TSHybridAppearance appearance) {
        // 设置通知点击后跳转的界面
        Intent intent = null;

        // A null or empty ticket id gives a plain launch intent; otherwise getDialogTicketPanel
        // builds the intent from the activity name, ticket id and appearance.
        if (TextUtils.isEmpty(config.getTicketId())) {
            LogUtils.e(TAG, "getTicketId is null.");
            if (!TextUtils.isEmpty(config.getLaunchActivityName())) {
                intent = new Intent();
                intent.setClassName(application, config.getLaunchActivityName());
            } else {
                LogUtils.d(TAG, "notification show default Activity");
                // With no activity name configured, the default launch activity is used; if none
                // is found there is nothing to open, so the method returns and posts no
                // notification.
                Class launchActivity = getLaunchActivity(application);
                if (launchActivity == null) {
                    LogUtils.e(TAG, "launchActivity is null.");
                    return;
                }
                LogUtils.d(TAG, "launchActivity:" + launchActivity.getName());
                intent = new Intent(application, launchActivity);
            }
        } else {
            LogUtils.e(TAG, "getTicketId is " + config.getTicketId());
            if (!TextUtils.isEmpty(config.getLaunchActivityName())) {
                LogUtils.d(TAG, "notification show Activity:" + config.getLaunchActivityName());

                intent = TSHIntentHelper.getDialogTicketPanel(application, config.getLaunchActivityName(), config.getTicketId(), appearance);
            } else {
                LogUtils.d(TAG, "notification show default Activity");
                Class launchActivity = getLaunchActivity(application);
                if (launchActivity == null) {
                    LogUtils.e(TAG, "launchActivity is null.");
                    return;
                }
                LogUtils.d(TAG, "launchActivity:" + launchActivity.getName());
                // Same fallback as the no-ticket branch, but only the class name is passed on.
                intent = TSHIntentHelper.getDialogTicketPanel(application, launchActivity.getName(), config.getTicketId(), appearance);
            }
        }

        PendingIntent contentIntent;
        // From API 34 the PendingIntent also carries ActivityOptions that allow a background
        // activity start when it is sent.
        if (Build.VERSION.SDK_INT >= 34) {
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
            // The request code is fixed, so a later call with an equal intent reuses the same
            // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the new ones.
            contentIntent = PendingIntent.getActivity(application, NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT, options.toBundle());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23, so the branch below omits it; from API 31 a
            // mutability flag must be given.
            contentIntent = PendingIntent.getActivity(application, NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(application, NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        NotificationManager mNotificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26; earlier versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            //设置渠道
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
            // Creating a channel whose id already exists does not duplicate it, so this runs on
            // every call.
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Notification notification = notificationBuilder(application, contentIntent, config).build();
        // Posting with an id already in use replaces that notification; a different id adds a new
        // one.
        mNotificationManager.notify(randomIntValue(), notification);
    }

}
