/*
 * Contract for posting a notification from a config and an appearance.
 */
package dialognotification;

import android.app.Application;

import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.tsh.bean.TSHybridAppearance;

public interface DialogNotificationShower {

    void showNotification(Application application, NotificationConfig config, TSHybridAppearance appearance);
}
