/*
 * Base for push handlers. handleMessage drops null or non-targeted messages, reads the app state
 * and launch activity, then offers the message to generateNotification. When a subclass returns
 * true, the message is forwarded to the message center. Otherwise the message posts its own
 * notification using the subclass's icon, title, custom-handle flag and in-game setting. Either
 * way, the arrival is recorded with the current app state. Subclasses must supply a title and an
 * icon, while the other hooks default to false, which selects the built-in notification.
 */
package push.handler;

import android.content.Context;

import com.garbelix.sdk.push.GPCMessageMarker;
import com.garbelix.sdk.push.GPCPushMessage;
import com.garbelix.util.LogUtils;

public abstract class PushMessageHandler {
    public Context context;
    public int handlerType;

    public static final String LOG_TAG = "BaseMessageHandler";


    public PushMessageHandler(Context context) {
        this.context = context;
        this.handlerType = 0;

    }

    public PushMessageHandler(Context context, int handlerType) {
        this.context = context;
        this.handlerType = handlerType;
    }

    public abstract String notificationTitle();

    public abstract int notificationIcon();

    public boolean isCustomHandle() {
        return false;
    }

    public boolean areNotificationsEnabledInGame() {
        return false;
    }

    /**
     * Returning true means the subclass showed the notification itself, so the message goes to the
     * message center instead of the default notify.
     */
    public boolean generateNotification(Context context, String msg, String messageId, String appState, Class<?> clazz) {
        return false;
    }

    public void handleMessage(GPCPushMessage pushMessage) {

        if (pushMessage == null) {
            LogUtils.d(LOG_TAG, "pushMessage is null");
            return;
        }

        if (!pushMessage.isTargetSource()) {
            return;
        }
        // app state used when the lookup below fails
        String currentState = "2";
        Class<?> clz = null;
        try {
            // If getAPPState throws, currentState keeps "2" and clz stays null; if only
            // getLaunchActivity throws, the state read here is kept.
            currentState = GPCMessageMarker.getAPPState(context);
            clz = pushMessage.getLaunchActivity(context);
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "", e);
        }


        boolean result = generateNotification(context, pushMessage.getMsg(), pushMessage.getMessageId(), currentState, clz);
        if (result) {
            LogUtils.d(LOG_TAG, "sendToMessageCenter");
            pushMessage.sendToMessageCenter(context);
        } else {
            LogUtils.d(LOG_TAG, "generateNotification false");
            pushMessage.setNotificationsEnabledInGame(areNotificationsEnabledInGame());
            pushMessage.notify(context, isCustomHandle(), notificationIcon(), notificationTitle());
        }

        GPCMessageMarker.onMessage(context, pushMessage.getMessageId(), GPCMessageMarker.getAPPState(context));

    }

}
