package com.garbelix.sdk.notification;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.utils.modules.Module;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Observers are kept per notification name. The class has no synchronization, so register, remove
 * and post should happen on one thread.
 */
public class GPCNotificationCenter implements Module {

    private static final String TAG = "GPCNotificationCenter";

    /**
     * Container of all observers.
     */
    private HashMap<String, ArrayList<Observer>> observers =
            new HashMap<String, ArrayList<Observer>>();

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {

    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onSessionIdChange(String oldId, String newId) {

    }

    @Override
    public void onUserIdChange(String oldId, String newId) {

    }

    @Override
    public void onGameIdChange(String oldId, String newId) {

    }

    @Override
    public void onDelayedInit() {

    }

    /**
     * Clear all resources.
     */
    @Override
    public void onDestroy() {
        // After clearing, a fresh map is assigned, so a map handed out earlier by getObservers is
        // left empty.
        observers.clear();
        observers = new HashMap<String, ArrayList<Observer>>();
    }

    /**
     * To registry a {@link GPCNotification} from given
     * {@link Observer}.
     *
     * @param name     The name of target event, can find on here {@link GPCNotificationCenter.Notification}.
     * @param observer {@link Observer}
     */
    public void addObserver(String name, Observer observer) {
        // observer.toString() throws on a null observer before anything is registered.
        LogUtils.d(TAG, observer.toString() + " addObserver:" + name);

        if (!observers.containsKey(name)) {
            observers.put(name, new ArrayList<Observer>());
        }

        // Adding the same observer twice for one name has no effect, so it is notified once per
        // post.
        if (!observers.get(name).contains(observer)) {
            observers.get(name).add(observer);
        }
    }

    /**
     * To remove all {@link Observer}s of the given notification name.
     *
     * @param name The name of target event, can find on here {@link GPCNotificationCenter.Notification}.
     */
    public void clearObservers(String name) {
        if (observers.containsKey(name)) {
            observers.remove(name);
        }
    }

    /**
     * Returns the live map, not a copy; changes made by the caller alter who gets notified.
     */
    public HashMap<String, ArrayList<Observer>> getObservers() {
        return observers;
    }

    /**
     * Post a notification to all observers registered for its name.
     *
     * @param notification The notification you want to triggered.
     */
    @SuppressWarnings("unchecked")
    public void postNotification(final GPCNotification notification) {
        try {
            String name = notification.getName();

            LogUtils.d(TAG, "postNotification:" + name);
            // A name with no map entry is logged as an error. A name whose list was emptied by
            // removeObserver still has an entry, so it is silently skipped.
            if (observers.containsKey(name)) {

                ArrayList<Observer> list = observers.get(notification.getName());

                // The entry can only be null if setObservers was given such a map.
                if (list == null) {
                    LogUtils.w(TAG, "observers list:" + name + " is null.");
                    return;
                }

                // The loop runs over a snapshot, so an observer may add or remove observers for
                // this name during the loop; changes take effect from the next post.
                // Observers after any observer that throws are not notified.
                for (Observer o : new ArrayList<Observer>(list)) {
                    LogUtils.d(TAG, "notify " + o.toString() + " :" + name);
                    o.onNotification(notification);
                }
            } else {
                LogUtils.e(TAG, "Unknow notification name:" + name);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "postNotification Exception!", e);
        }

    }

    /**
     * To remove the specific {@link GPCNotification} from given
     * {@link Observer}.
     *
     * @param name     The name of target event, can find on here {@link GPCNotificationCenter.Notification}.
     * @param observer {@link Observer}
     */
    public void removeObserver(String name, Observer observer) {
        if (!observers.containsKey(name)) {
            return;
        }

        // Logged only when the name is known, so removing an observer from an unknown name is
        // silent.
        LogUtils.i(TAG, observer.toString() + " removeObserver:" + name);

        if (observers.get(name).contains(observer)) {
            // The empty list is kept after the last observer is removed; only clearObservers
            // deletes the name.
            observers.get(name).remove(observer);
        }

    }

    /**
     * Replaces the map wholesale, dropping all current registrations.
     */
    public void setObservers(HashMap<String, ArrayList<Observer>> observers) {
        this.observers = observers;
    }

    /**
     * An interface for be called by any changes of posted {@link GPCNotification}.
     */
    public interface Observer {
        void onNotification(GPCNotification notification);
    }

    public static class Notification {
        public static final String APP_CONFIG_NOTIFICATION_NAME = "app_config_notification";
        public static final String PRIMARY_APP_CONFIG_NOTIFICATION_NAME = "primary_app_config_notification";
        public static final String PRIMARY_APP_CONFIG_LOAD_FAILED_NOTIFICATION_NAME = "primary_app_config_load_failed_notification";

        /**
         * Notification of game id changed.
         */
        public static final String GAME_ID_CHANGED = "game_id_changed";
        /**
         * Notification of FCM (Firebase Cloud Messaging) token refresh.
         */
        public static final String FCM_TOKEN_REFRESH = "fcm_token_refresh";
        /**
         * Notification of first start up.
         */
        public static final String FIRST_START_UP = "FIRST_START_UP";
        /**
         * Notification of ADM (Amazon Device Messaging) token refresh.
         */
        public static final String ADM_TOKEN_REFRESH = "adm_token_refresh";
        /**
         * Notification of the session has been expired.
         */
        public static final String SESSION_HAS_BEEN_EXPIRED = "session_has_been_expired";
        /**
         * Notification of the service session has been expired.
         */
        public static final String SERVICE_SESSION_HAS_BEEN_EXPIRED = "service_session_has_been_expired";
        /**
         * Notification of the session has been invalid.
         */
        public static final String SESSION_HAS_BEEN_INVALID = "session_has_been_invalid";

        /**
         * Notification of first login.
         */
        public static final String FIRST_LOGIN = "FIRST_LOGIN";

        /**
         * Notification of new user login.
         */
        public static final String NEW_USER_LOGIN = "new_user_login";

        /**
         * Notification of time sync.
         */
        public static final String TIME_SYNC = "time_sync";

        public static final String LEGACY_TASK_PROCESS = "legacy_task_process";
        public static final String LEGACY_TASK_FINISH = "legacy_task_finish";
        public static final String UPLOAD_VIP_LOG = "upload_vip_log";
        public static final String MAIN_ACTIVITY_SETTED = "main_activity_setted";
    }

}
