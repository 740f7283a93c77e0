/*
 * Config type for dialog notifications, adding nothing to NotificationConfig.
 */
package dialognotification;

import com.garbelix.operations.notification.NotificationConfig;

public class DialogNotificationConfig extends NotificationConfig {
}
