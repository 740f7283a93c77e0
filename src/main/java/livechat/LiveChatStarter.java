package livechat;

import android.app.Application;

import com.garbelix.livechat.bean.LiveChatAppearance;
import com.garbelix.operations.notification.NotificationConfig;

/**
 * Contract for starting live chat from an application, a notification configuration and an
 * appearance.
 */
public interface LiveChatStarter {
    void start(Application application,NotificationConfig cfg, LiveChatAppearance appearance);
}
