/*
 * Loads a named app configuration from remote addresses in a fixed fallback order: static, then
 * dynamic, then the SND address. If all three fail, it falls back to the copy saved locally by an
 * earlier success. load allows only one load at a time through isLoading and keeps the request in
 * the shared config field, which every stage reads. A remote success goes to
 * onAppConfigLoadFinished, which tags, saves and posts the data and then calls the success
 * callback. If every address fails, onAppConfigLoadFromLocal runs on the main thread and always
 * reports through onLoadFailed, with the local copy as backup or null. loadConfig and
 * loadPrimaryConfig adapt that callback to their public listeners, using config types 2 and 1.
 */
package com.garbelix.sdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.bean.GPCAppConfig;
import com.garbelix.sdk.bean.GPCAppConfigBackup;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCExternalAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.bean.LoadedAppConfigEvent;
import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.sdk.service.appconf.AppConfMatcher;
import com.garbelix.sdk.service.appconf.GPCAppConfData;
import com.garbelix.sdk.service.appconf.LoadAppConfigFormServerRunnable;
import com.garbelix.sdk.service.interceptors.UserDefined304Interceptor;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.common.config.AppConfDataGenerator;
import com.garbelix.sdk.utils.common.config.AppConfigStorage;
import com.garbelix.sdk.utils.common.config.bean.AppConfigBackup;
import com.garbelix.operations.migrate.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.sdk.utils.factory.Factory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;
import com.garbelix.util.BusinessFlowLogger;
import com.garbelix.util.LogUtils;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class GPCAppConfigService {

    private static String TAG = GPCAppConfigService.class.getSimpleName();

    private Context context;
    private ILegacyServiceClient service;
    private AppConfigStorage storage;
    /**
     * Set by load and cleared only in onAppConfigLoadFinished or onAppConfigLoadFromLocal, so any
     * path that reaches neither leaves later loads blocked.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);

    /**
     * A new task is created for each attempt, so these fields hold only the latest task of each
     * stage.
     */
    private LoadAppConfigFormServerRunnable taskByStaticAddress;
    private LoadAppConfigFormServerRunnable taskByDynamicAddress;
    private LoadAppConfigFormServerRunnable taskBySNDAddress;

    /**
     * Parameters of the load in progress. Because isLoading stays true until the chain ends, this
     * object cannot be replaced while its stages are still reading it.
     */
    private LoadParams config;

    /**
     * The context comes from ModulesManager at construction time, so it must be registered there
     * before this service is created.
     */
    public GPCAppConfigService() {
        this.context = ModulesManager.getContext();
        this.storage = new AppConfigStorage(context);
        this.service = Factory.serviceFactory().createService();

        // 这里给加上一个外部拦截器做304处理
        this.service.addHTTPInterceptor(new UserDefined304Interceptor());
    }

    private void load(String configName, GPCSDKConstant.GPCAppConfigContentFormat contentFormat, int configType, LoadCallback callback) {
        // A call made while another load runs returns without ever invoking its callback. For
        // example, loadPrimaryConfig issued during a loadConfig is silently dropped.
        if (!isLoading.compareAndSet(false, true)) {
            LogUtils.w(TAG, "A load on the unfinished, later again.");
            return;
        }

        LogUtils.logFlow("AppConf", "load:" + configName);

        config = new LoadParams();
        config.callback = callback;
        config.configName = configName;
        config.contentFormat = contentFormat;
        config.configType = configType;

        loadFromStaticAddress();
    }

    private void loadFromDynamicAddress() {
        LogUtils.logFlow("AppConf", "load DynamicAddress");
        // The three stages differ only in the CDN type given to the matcher, which builds the URL
        // from the global configuration, the config name and the content format.
        IURLMatcher dynamicAddressMatcher = new AppConfMatcher(GPCConfigurationManager.sharedInstance().configuration(), config.configName,
                config.contentFormat, GPCSDKConstant.CDNType.DYNAMIC_ADDRESS);
        taskByDynamicAddress = new LoadAppConfigFormServerRunnable(service, dynamicAddressMatcher.URL(), context);
        taskByDynamicAddress.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {
            @Override
            public void onAppConfigLoadSuccess(GPCAppConfData confData, long responseTimestamp) {
                LogUtils.logFlow("AppConf", "load DynamicAddress succcess.");
                onAppConfigLoadFinished(confData, responseTimestamp);
            }

            @Override
            public void onAppConfigLoadFail(GPCException exception) {
                LogUtils.logFlow("AppConf", "load DynamicAddress Falid:" + exception.toString());
                // A dynamic-address failure moves on to the last remote stage instead of reporting
                // an error.
                loadFromSNDAddress();
            }
        });
    }

    private void loadFromSNDAddress() {
        LogUtils.logFlow("AppConf", "load SNDAddress");
        IURLMatcher dynamicAddressMatcher = new AppConfMatcher(GPCConfigurationManager.sharedInstance().configuration(), config.configName,
                config.contentFormat, GPCSDKConstant.CDNType.SND_ADDRESS);
        taskBySNDAddress = new LoadAppConfigFormServerRunnable(service, dynamicAddressMatcher.URL(), context);
        taskBySNDAddress.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {
            @Override
            public void onAppConfigLoadSuccess(GPCAppConfData confData, long responseTimestamp) {
                LogUtils.logFlow("AppConf", "load SNDAddress succcess.");
                onAppConfigLoadFinished(confData, responseTimestamp);
            }

            @Override
            public void onAppConfigLoadFail(final GPCException exception) {
                LogUtils.logFlow("AppConf", "load DynamicAddress Falid:" + exception.toString());
                // 所有远程地址都失败时，回退到本地缓存的 appconf
                final GPCAppConfData localConfig = storage.getLocalConfig(config.configName, config.configType);
                // A missing local copy is only logged here; onAppConfigLoadFromLocal handles the
                // null case.
                if (localConfig == null) {
                    LogUtils.logFlow("AppConf", "load localAppconf Falid.");
                } else {
                    LogUtils.logFlow("AppConf", "load localAppconf success.");
                }
                // The fallback result is always delivered on the main thread, while the success
                // path calls back directly from the task's listener.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // config.callback is read when the runnable runs; it is still this load's
                        // callback because isLoading is not cleared until onAppConfigLoadFromLocal
                        // runs.
                        onAppConfigLoadFromLocal(config.callback, localConfig, exception);
                    }
                });
            }
        });
    }

    private void loadFromStaticAddress() {

        LogUtils.logFlow("AppConf", "load StaticAddress");
        IURLMatcher staticAddressMatcher = new AppConfMatcher(GPCConfigurationManager.sharedInstance().configuration(), config.configName,
                config.contentFormat, GPCSDKConstant.CDNType.STATIC_ADDRESS);
        taskByStaticAddress = new LoadAppConfigFormServerRunnable(service, staticAddressMatcher.URL(), context);
        // First stage of the chain; a failure falls through to the dynamic address.
        taskByStaticAddress.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {
            @Override
            public void onAppConfigLoadSuccess(GPCAppConfData confData, long responseTimestamp) {
                LogUtils.logFlow("AppConf", "load StaticAddress succcess.");
                onAppConfigLoadFinished(confData, responseTimestamp);
            }

            @Override
            public void onAppConfigLoadFail(GPCException exception) {
                LogUtils.logFlow("AppConf", "load StaticAddress Falid:" + exception.toString());
                loadFromDynamicAddress();
            }
        });
    }

    private void logAppConfigLoadFail() {
        BusinessFlowLogger.logw("AppConfig", "AppConfig Load Fail");
    }

    private void logAppConfigLoadSuccess() {
        BusinessFlowLogger.logi("AppConfig", "AppConfig Load Success");
    }

    /**
     * 通知 AppConfig 结果
     */
    private void postAppConfig(GPCAppConfData confData, long time) {

        LogUtils.d(TAG, "postAppConfigNotification:" + confData.toString());
        GPCNotification notification;
        // The event type follows isPrimaryAppConfig. Only the primary event carries a request
        // time: the server timestamp on success, -1 for a local copy, 0 for external config.
        if (!confData.isPrimaryAppConfig()) {
            LoadedAppConfigEvent event = new LoadedAppConfigEvent();
            event.setAppConfig(confData.createAppConfig());
            event.setTime(confData.getTime());
            notification = new GPCNotification("app_config_notification", event);
        } else {
            LoadedPrimaryAppConfigEvent event = new LoadedPrimaryAppConfigEvent();
            event.setPrimaryAppConfig(confData.createPrimaryAppConfig());
            event.setTime(confData.getTime());
            event.setRequestTime(time);
            notification = new GPCNotification("primary_app_config_notification", event);
        }

        // Notification errors are logged and swallowed, so the storage save that follows in
        // onAppConfigLoadFinished still happens.
        try {
            ModulesManager.notificationCenter().postNotification(notification);
        } catch (Exception e) {
            LogUtils.e(TAG, "Notify appconfig exception.", e);
        }
    }

    public void loadConfig(String format, final AppConfigListener listener) {
        // The format argument is passed as the config name, the content format is always DEFAULT,
        // and the config type is 2.
        load(format, GPCSDKConstant.GPCAppConfigContentFormat.DEFAULT, 2, new LoadCallback<GPCAppConfig>() {
            @Override
            public void onLoadSuccess(GPCAppConfData confData) {
                listener.onAppConfigLoadFinished(confData.createAppConfig(), confData.getTime());
            }

            @Override
            public void onLoadFailed(AppConfigBackup<GPCAppConfig> backup, GPCEasternStandardTime time, GPCException exception) {
                // The generic backup is copied field by field into the public type; a null backup
                // means nothing was stored locally.
                if (backup == null) {
                    listener.onAppConfigLoadFailed(null, time, exception);
                } else {
                    GPCAppConfigBackup result = new GPCAppConfigBackup();
                    result.appConf = backup.appConf;
                    result.backupsTimeStamp = backup.backupsTimeStamp;
                    listener.onAppConfigLoadFailed(result, time, exception);
                }
            }
        });
    }

    public void loadPrimaryConfig(String format, final PrimaryAppConfigListener listener) {
        // Same flow as loadConfig but with config type 1, which is stored on the data before
        // posting and saving.
        load(format, GPCSDKConstant.GPCAppConfigContentFormat.DEFAULT, 1, new LoadCallback<GPCPrimaryAppConfig>() {
            @Override
            public void onLoadSuccess(GPCAppConfData confData) {
                listener.onAppConfigLoadFinished(confData.createPrimaryAppConfig(), confData.getTime());
            }

            @Override
            public void onLoadFailed(AppConfigBackup<GPCPrimaryAppConfig> content, GPCEasternStandardTime time, GPCException exception) {
                // The listener is called before the event log, and any logging exception is
                // swallowed so it cannot affect the result. The two event tags tell apart failures
                // with and without a backup, each with the locale's display name.
                if (content == null) {
                    listener.onAppConfigLoadFailed(null, time, exception);
                    try {
                        SDKEventHelper.Companion.sdkLog("appconf.fallflat", Locale.getDefault().getDisplayName());
                    } catch (Exception ex) {

                    }
                } else {
                    GPCPrimaryAppConfigBackup result = new GPCPrimaryAppConfigBackup();
                    result.appConf = content.appConf;
                    result.backupsTimeStamp = content.backupsTimeStamp;
                    listener.onAppConfigLoadFailed(result, time, exception);
                    try {
                        SDKEventHelper.Companion.sdkLog("appconf.backup", Locale.getDefault().getDisplayName());
                    } catch (Exception ex) {

                    }
                }
            }
        });
    }

    public void onAppConfigLoadFinished(GPCAppConfData confData, long time) {
        // Reads the shared parameters once into a local so every step below uses the same request.
        final LoadParams params = config;
        try {
            // With null data, nothing is saved or posted and no callback runs, but the flag is
            // still cleared, so the caller never hears back.
            if (params.callback != null && confData != null) {
                // The type of this request is set before posting and saving, so the stored copy
                // and the notification both carry it.
                confData.setConfigType(params.configType);
                if (confData.isPrimaryAppConfig()) {
                    // Only primary configs record their name as the last primary config.
                    storage.saveLastPrimaryConfigName(params.configName);
                }
                logAppConfigLoadSuccess();
                postAppConfig(confData, time);
                storage.saveLocalConfig(params.configName, confData);
            }
        } finally {
            // The flag is cleared even if posting or saving throws; in that case the exception
            // propagates and the success callback below is skipped.
            isLoading.set(false);
        }
        // The callback runs after the flag is cleared, so it may safely start a new load.
        if (params.callback != null && confData != null) {
            params.callback.onLoadSuccess(confData);
            LogUtils.logFlow("AppConf", "onAppConfigLoadFinished success");
        }
    }

    public void onAppConfigLoadFromLocal(LoadCallback callback, GPCAppConfData localConfig, GPCException exception) {
        LogUtils.i(TAG, "onAppConfigLoadFromLocal");
        exception.printReadableUniqueCode();
        // The flag is cleared before the null-callback check, so a missing callback still unblocks
        // later loads.
        isLoading.set(false);
        if (callback == null) {
            LogUtils.w(TAG, "listener is null");
            return;
        }
        // Even a usable local copy is reported through onLoadFailed, as a backup with its local
        // timestamp, together with the remote error.
        if (localConfig != null) {
            logAppConfigLoadSuccess();
            postAppConfig(localConfig, -1L);
            GPCEasternStandardTime time = localConfig.getTime();
            LogUtils.d(TAG, "isPrimaryAppConfig:" + localConfig.isPrimaryAppConfig());
            // The backup's type follows the stored data's primary flag; the raw LoadCallback
            // accepts either kind.
            if (localConfig.isPrimaryAppConfig()) {
                AppConfigBackup<GPCPrimaryAppConfig> result = new AppConfigBackup<>();
                result.appConf = localConfig.createPrimaryAppConfig();
                result.backupsTimeStamp = localConfig.getLocalTimestamp();
                callback.onLoadFailed(result, time, exception);
            } else {
                AppConfigBackup<GPCAppConfig> result = new AppConfigBackup<>();
                result.appConf = localConfig.createAppConfig();
                result.backupsTimeStamp = localConfig.getLocalTimestamp();
                callback.onLoadFailed(result, time, exception);
            }
        } else {
            logAppConfigLoadFail();
            GPCEasternStandardTime time = new GPCEasternStandardTime();
            // Milliseconds are truncated to whole seconds; for example, 1700000000123 ms becomes
            // 1700000000 s.
            time.initWithTimestampOfSecond(System.currentTimeMillis() / 1000L);
            LoadedPrimaryAppConfigEvent event = new LoadedPrimaryAppConfigEvent();
            event.setPrimaryAppConfig(null);
            event.setTime(time);
            event.setRequestTime(0L);
            // A failure notification with a null primary config and request time 0 is sent
            // whichever config type was requested, before the callback gets a null backup.
            GPCNotification notification = new GPCNotification("primary_app_config_load_failed_notification", event);

            try {
                ModulesManager.notificationCenter().postNotification(notification);
            } catch (Exception e) {
                LogUtils.e(TAG, "Notify appconfig exception.", e);
            }
            callback.onLoadFailed(null, time, exception);
        }

    }

    /**
     * Converts externally supplied config and posts it with request time 0, without touching
     * isLoading, storage or any load callback.
     */
    public void postExternalAppConfig(Context context, GPCExternalAppConfig appConfig) {
        LogUtils.d(TAG, "postAppConfig");
        if (appConfig == null) {
            LogUtils.d(TAG, "External AppConfig is null");
            return;
        }
        AppConfDataGenerator generator = new AppConfDataGenerator(context);
        GPCAppConfData data = generator.create(context, appConfig);
        postAppConfig(data, 0);
    }

    /**
     * onLoadSuccess always receives the raw data; T only types the backup passed on failure.
     */
    public interface LoadCallback<T> {
        void onLoadSuccess(GPCAppConfData data);

        void onLoadFailed(AppConfigBackup<T> backup, GPCEasternStandardTime time, GPCException exception);
    }

    public interface AppConfigListener {
        void onAppConfigLoadFinished(GPCAppConfig content, GPCEasternStandardTime time);

        void onAppConfigLoadFailed(GPCAppConfigBackup content, GPCEasternStandardTime time, GPCException exception);
    }

    public interface PrimaryAppConfigListener {
        void onAppConfigLoadFinished(GPCPrimaryAppConfig content, GPCEasternStandardTime time);

        void onAppConfigLoadFailed(GPCPrimaryAppConfigBackup content, GPCEasternStandardTime time, GPCException exception);
    }

    /**
     * Inner class; the default type 2 is always overwritten by load.
     */
    public class LoadParams {
        public String configName;
        public LoadCallback callback;
        public GPCSDKConstant.GPCAppConfigContentFormat contentFormat;

        public int configType = 2;
    }

}
