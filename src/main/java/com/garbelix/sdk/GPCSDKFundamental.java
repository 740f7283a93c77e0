/*
 * Drives the SDK's start-up and lifecycle, and forwards settings to the module layer held by
 * ModulesManager. initialize copies the caller's configuration into the shared
 * GPCConfigurationManager configuration and runs the pre-init on the calling thread. It then runs
 * the async module init and onInitSDKFinish in an SDKTask and reports the result through
 * InitFinishedListener. The configKey overloads add a primary app-config load after that success.
 * The application field stored by initialize and the static debug flag are state that other
 * methods read, and game id and main activity changes go both into the shared configuration and
 * out as notifications.
 */
package com.garbelix.sdk;

import android.app.Activity;
import android.app.Application;

import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCExternalAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.jarvis.utils.JLogUtils;
import com.garbelix.sdk.jarvis.utils.log.adapter.JLogbackAdapter;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.permision.PermissionsController;
import com.garbelix.sdk.service.GPCAppConfigService;
import com.garbelix.sdk.utils.common.GPCThrowException;
import com.garbelix.operations.migrate.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.sdk.utils.modules.I18NModule;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;
import com.garbelix.util.SDKTask;
import com.garbelix.util.VersionUtil;

import java.util.Map;

import org.json.JSONObject;

public class GPCSDKFundamental {
    private static final String TAG = "GPCSDKFundamental";

    /**
     * Result of the base initialize. A failure can come from three places: the synchronous catch
     * on the caller's thread, the runnable's own catch, or the task result callback when SDKTask
     * reports an error.
     */
    public interface InitFinishedListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * Result of continueInitialize, reported from inside its SDKTask.
     */
    public interface ContinueInitFinishedListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * Result of getAppConfig and the configKey initialize overloads. onInitialized carries a
     * freshly loaded config, and onFailback carries a backup or null. The time is the one from the
     * config load, or one built from the device clock when base initialization failed.
     */
    public interface GPCSDKInitFinishedListener {
        void onInitialized(GPCPrimaryAppConfig config, GPCEasternStandardTime serverTime);

        void onFailback(GPCPrimaryAppConfigBackup configBackup, GPCEasternStandardTime serverTime);
    }

    /**
     * Builder form: the builder fills a fresh GPCConfiguration, which then goes through the
     * configuration overload below exactly as if the caller had passed it.
     */
    @Deprecated
    public void initialize(Application application, GPCConfigurationBuilder builder, InitFinishedListener listener) {
        GPCConfiguration configuration = new GPCConfiguration();
        builder.build(configuration);
        initialize(application, configuration, listener);
    }

    public void initialize(Application application, GPCConfiguration configuration, final InitFinishedListener listener) {
        LogUtils.i(TAG, "initialize");
        try {
            // Stored first so that getApplication, postExternalConfig, processModuelsWork and
            // setGameId can use it; it stays set even if a later step throws.
            this.application = application;
            LogUtils.d(TAG, " ModulesManager.onPreInit before");
            // The caller's values are copied into the manager's shared configuration object rather
            // than that object being replaced, so every later read through GPCConfigurationManager
            // sees them.
            GPCConfiguration preInitConf = GPCConfigurationManager.sharedInstance().configuration();
            preInitConf.copyFrom(configuration);
            // A missing main activity is only logged, and initialization carries on.
            if (preInitConf.getMainActivity() == null) {
                LogUtils.e(TAG, "Main Activity is null! Some functions do not work properly, Please config Main Activity!");
            }
            ModulesManager.onPreInit(application, preInitConf);
            // With the SDK's folders known, its log is also written into the log folder (uploaded
            // for VIP players by LogStub).
            LogUtils.addLogAdapter(new JLogbackAdapter(application, ModulesManager.pathModule().getLogStrogeDir(), null));
            LogUtils.d(TAG, "initialize sync part end.");
            // Posts main_activity_setted with the configured activity, which may be null, before
            // any async work is queued.
            notifycationUpdateMainActivity(preInitConf.getMainActivity());
            // processModuelsWork, onInitSDKFinish and onSuccess run in that order inside this
            // runnable. A throw from any of them skips the rest, and the listener gets onFailed
            // instead.
            new SDKTask().excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Object>() {

                @Override
                public Object run() throws Exception {
                    try {
                        LogUtils.d(TAG, "initialize async part start.");
                        processModuelsWork();
                        onInitSDKFinish();
                        listener.onSuccess();
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                        // 初始化失败
                        listener.onFailed();
                    }
                    return null;
                }
            }, new SDKTask.SDKTaskResultListener<Object>() {
                @Override
                public void onResult(GPCException e, Object data) {
                    // Acts only when the GPCException that SDKTask passes says an error occurred.
                    if (e.isOccurred()) {
                        LogUtils.e(TAG, e);
                        listener.onFailed();
                    }
                }
            });
        } catch (Exception e) {
            // GPCThrowException is rethrown to the caller instead of becoming onFailed. Any other
            // exception from the synchronous part is logged and reported through the listener.
            if (e instanceof GPCThrowException) {
                throw e;
            }
            LogUtils.e(TAG, "", e);
            listener.onFailed();
        }
    }

    /**
     * Runs ModulesManager.onDelayedInit in an SDKTask, with the same failure handling as
     * initialize. onSuccess is called only if onDelayedInit returns normally.
     */
    public void continueInitialize(final ContinueInitFinishedListener listener) {
        LogUtils.i(TAG, "continueInitialize");
        try {
            new SDKTask().excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Object>() {

                @Override
                public Object run() throws Exception {
                    try {
                        LogUtils.d(TAG, "continueInitialize async part start.");
                        ModulesManager.onDelayedInit();
                        listener.onSuccess();
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                        // 初始化失败
                        listener.onFailed();
                    }
                    return null;
                }
            }, new SDKTask.SDKTaskResultListener<Object>() {
                @Override
                public void onResult(GPCException e, Object data) {
                    if (e.isOccurred()) {
                        LogUtils.e(TAG, e);
                        listener.onFailed();
                    }
                }
            });
        } catch (Exception e) {
            if (e instanceof GPCThrowException) {
                throw e;
            }
            LogUtils.e(TAG, "", e);
            listener.onFailed();
        }
    }

    /**
     * Runs the modules' finish hook first. Only in debug mode does it then log a warning and send
     * a debug.mode.opened event with empty parameters. A failure while sending the event is logged
     * and stops there, but an exception from ModulesManager.onInitSDKFinish propagates, and inside
     * initialize that becomes onFailed.
     */
    public void onInitSDKFinish() {
        LogUtils.d(TAG, "onInitSDKFinish");
        ModulesManager.onInitSDKFinish();

        try {
            if (isDebugMode()) {
                LogUtils.w(TAG, "============== Please turn off Debug mode in the release package! ==============");
                JSONObject params = new JSONObject();
                SDKEventHelper.Companion.sdkLog("debug.mode.opened", params);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Uses getApplication, which is null until initialize has stored it. Any exception is logged
     * and not rethrown, so the caller gets no failure signal.
     */
    public void postExternalConfig(GPCExternalAppConfig resp) {
        try {
            LogUtils.i(TAG, "postExternalConfig");
            new GPCAppConfigService().postExternalAppConfig(getApplication(), resp);
        } catch (Exception e) {
            LogUtils.e(TAG, "postExternalConfig", e);
        }
    }

    private Application application;

    public Application getApplication() {
        return application;
    }

    /**
     * Holds the last primary config, taken either from a successful load or from a failed load's
     * backup; onDestroy clears it.
     */
    private GPCPrimaryAppConfig appConfig = null;

    /**
     * Static, so the flag is shared by every instance and is not reset by onDestroy.
     */
    private static boolean sIsDebugMode = false;

    public static boolean isDebugMode() {
        return sIsDebugMode;
    }

    /**
     * Also forwards the flag to JLogUtils, so that logger follows the same setting.
     */
    public static void setDebugMode(boolean isDebug) {
        LogUtils.i(TAG, "setDebugMode : " + isDebug);
        sIsDebugMode = isDebug;
        JLogUtils.setDebugMode(isDebug);
    }

    /**
     * Static and callable at any time. The configuration is updated only when the manager returns
     * one, but the notification is posted in every case, null activity included.
     */
    public static void updateMainActivity(Activity activity) {
        if (activity == null) {
            LogUtils.i(TAG, "updateMainActivity:" + activity);
        } else {
            LogUtils.i(TAG, "updateMainActivity:" + activity.getLocalClassName());
        }
        if (GPCConfigurationManager.sharedInstance().configuration() != null) {
            GPCConfigurationManager.sharedInstance().configuration().setMainActivity(activity);
        }
        notifycationUpdateMainActivity(activity);
    }

    public static void notifycationUpdateMainActivity(Activity activity) {
        GPCNotification notification = new GPCNotification("main_activity_setted", activity);
        ModulesManager.notificationCenter().postNotification(notification);
    }

    /**
     * Runs inside the initialize task. The game id from the shared configuration is written under
     * gameId in the getui_push_message store before the modules' async init runs.
     */
    private void processModuelsWork() {
        // 将 GameId 存入 GetuiModule
        LocalStorage preferences = new LocalStorage(application, "getui_push_message");
        preferences.writeString("gameId", GPCConfigurationManager.sharedInstance().configuration().getGameId());
        // 在这里处理一下异步的模块初始化工作.
        ModulesManager.onAsyncInit();
    }

    /**
     * Creating an instance reads VersionUtil.version only to log its general and codebase names.
     */
    public GPCSDKFundamental() {
        LogUtils.i(TAG, "GPCSDK Version:" + getVersion().getGeneralName());
        LogUtils.i(TAG, "GPCSDK CodeBase Version:" + getVersion().getCodebaseVersionName());
    }

    /**
     * Loads the primary config for configKey and records it in appConfig before forwarding it. On
     * failure it prints the exception's code and forwards the backup when one is given, storing
     * its appConf. With no backup it forwards null and leaves appConfig as it was.
     */
    public void getAppConfig(String configKey, final GPCSDKInitFinishedListener listener) {
        LogUtils.d(TAG, "getAppConfig");
        new GPCAppConfigService().loadPrimaryConfig(configKey, new GPCAppConfigService.PrimaryAppConfigListener() {
            @Override
            public void onAppConfigLoadFinished(GPCPrimaryAppConfig ac, GPCEasternStandardTime serverTime) {
                LogUtils.d(TAG, "onAppConfigLoadFinished");
                appConfig = ac;
                listener.onInitialized(ac, serverTime);
            }

            @Override
            public void onAppConfigLoadFailed(GPCPrimaryAppConfigBackup ac, GPCEasternStandardTime serverTime, GPCException e) {
                LogUtils.e(TAG, "onAppConfigLoadFailed");
                e.printReadableUniqueCode();
                if (ac != null) {
                    appConfig = ac.appConf;
                    listener.onFailback(ac, serverTime);
                } else {
                    listener.onFailback(null, serverTime);
                }
            }
        });
    }

    public void onCreate() {
        LogUtils.d(TAG, "onCreate");
        ModulesManager.onCreate();
    }

    /**
     * Modules are torn down before the stored config is dropped. The application reference and the
     * static debug flag are kept.
     */
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        ModulesManager.onDestroy();
        this.appConfig = null;
    }

    /**
     * 修改游戏id
     * @param gameId 游戏的id
     */
    public void setGameId(String gameId) {
        LogUtils.i(TAG, "setGameId : " + gameId);
        String originalGameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        // 会调用 onGameIdChange 接口
        LogUtils.i(TAG, "setGameId : original gameid " + originalGameId);
        // An unchanged id returns here, so neither the modules nor the notification center hear
        // about it.
        if(originalGameId.equals(gameId)) {
            LogUtils.i(TAG, "current gameid is the same as original gameid " + gameId);
            return;
        }
        GPCConfigurationManager.sharedInstance().configuration().setGameId(gameId);
        // Modules are told directly only once initialize has stored the application. The
        // game_id_changed notification with the old and new ids is posted in both cases.
        if(application != null) {
            ModulesManager.onGameIdChange(originalGameId, gameId);
        }
        GPCNotification notification = new GPCNotification("game_id_changed", originalGameId, gameId);
        ModulesManager.notificationCenter().postNotification(notification);
    }

    /**
     * Headers are handed straight to the module service factory; this class keeps no copy.
     */
    public void setCommonApiRequestHeaders(Map<String, String> headers) {
        ModulesManager.serviceFactory().setCommonApiRequestHeaders(headers);
    }

    public void setCommonWebViewRequestHeaders(Map<String, String> headers) {
        ModulesManager.serviceFactory().setCommonWebViewRequestHeaders(headers);
    }

    public I18NModule getI18N() {
        return ModulesManager.I18NModule();
    }

    /**
     * Builder form of the configKey overload below: the builder fills a fresh configuration first.
     */
    @Deprecated
    public void initialize(Application application, GPCConfigurationBuilder sharedBuilder, String configKey, final GPCSDKInitFinishedListener listener) {
        GPCConfiguration configuration = new GPCConfiguration();
        sharedBuilder.build(configuration);
        initialize(application, configuration, configKey, listener);
    }
    /**
     * Chains two steps: the base initialize, then, on its success, a primary config load through
     * getAppConfig. If the base step fails, the caller gets onFailback with a null backup and a
     * time built from the device clock in whole seconds. For example, 12,345,678 ms becomes
     * 12,345.
     */
    public void initialize(final Application application, GPCConfiguration configuration, final String configKey, final GPCSDKInitFinishedListener listener) {
        LogUtils.i(TAG, "initialize:" + configKey);
        initialize(application, configuration, new InitFinishedListener() {
            @Override
            public void onSuccess() {
                getAppConfig(configKey, new GPCSDKInitFinishedListener() {
                    @Override
                    public void onInitialized(GPCPrimaryAppConfig config, GPCEasternStandardTime serverTime) {
                        LogUtils.i(TAG, "onInitialized serverTime:" + serverTime.toString());
                        listener.onInitialized(config, serverTime);
                    }

                    @Override
                    public void onFailback(GPCPrimaryAppConfigBackup configBackup, GPCEasternStandardTime serverTime) {
                        LogUtils.i(TAG, "onFailback current:" + serverTime.toString() + ", primaryConfig == null?" + (configBackup == null));
                        listener.onFailback(configBackup, serverTime);
                    }
                });
            }

            @Override
            public void onFailed() {
                LogUtils.e(TAG, "onFailed!");
                GPCEasternStandardTime nextTime = new GPCEasternStandardTime();
                nextTime.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);
                listener.onFailback(null, nextTime);
            }
        });
    }

    /**
     * 接入版本
     */
    public GPCVersion getVersion() {
        return VersionUtil.version;
    }

    /**
     * Each call returns a new controller.
     */
    public PermissionsController getPermissionsController() {
        return new PermissionsController();
    }

}
