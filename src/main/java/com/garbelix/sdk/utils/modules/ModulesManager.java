/*
 * Holds the SDK's modules in one static list and passes each start phase, destroy and id change to
 * every entry in list order, from the notification center to the push message center. The phases
 * are separate public calls; sInited and sDelayedInited turn true only after onInitSDKFinish or
 * onDelayedInit has gone through the whole list, and onDestroy resets both but keeps the list. The
 * service factory and the local config manager are held here without being list entries, so they
 * get no phase or id calls.
 */
package com.garbelix.sdk.utils.modules;

import com.garbelix.operations.migrate.utils.share.ShareModule;
import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.push.GPCNotificationMessageCenter;
import com.garbelix.sdk.utils.modules.familyurl.LocalConfigManager;
import com.garbelix.util.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * The SDK's module hub: holds every Module, drives them through the start phases
 * (pre-init, async init, init finish, delayed init, destroy) and fans id changes out to them.
 */
public class ModulesManager {
    private static final String TAG = "ModulesManager";

    private static final GPCNotificationCenter sNotificationCenter = new GPCNotificationCenter();
    private static final DataCenterModule sDataCenterModule = new DataCenterModule();
    private static final PathModule sPathModule = new PathModule();
    private static final DeviceIdModule sDeviceIdModule = new DeviceIdModule();
    private static final I18NModule sI18NModule = new I18NModule();
    private static final LocalConfigManager sLocalConfigManager = new LocalConfigManager();
    private static final ServiceFactory sServiceFactory = new ServiceFactory();
    private static final CacheModule sCacheModule = new CacheModule();
    private static final ContextModule sContextModule = new ContextModule();

    /** In the order they are started. */
    private static final List<Module> sModules = new CopyOnWriteArrayList<>();

    static {
        // List order is call order for every phase and id change, so a module added here sees each
        // phase after the ones above it.
        sModules.add(sNotificationCenter);
        sModules.add(sDataCenterModule);
        sModules.add(sPathModule);
        sModules.add(sDeviceIdModule);
        sModules.add(sI18NModule);
        sModules.add(sCacheModule);
        sModules.add(sContextModule);
        sModules.add(new ConfigurationSyncModule());
        DynamicModule dynamicModule = new DynamicModule();
        // PaymentModule becomes an entry of dynamicModule rather than of sModules; module() checks
        // only the list's own entries.
        dynamicModule.addModule(new PaymentModule());
        sModules.add(dynamicModule);
        sModules.add(GPCNotificationMessageCenter.sharedInstance());
    }

    private static Context sContext;
    private static volatile boolean sInited = false;
    private static volatile boolean sDelayedInited = false;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static GPCNotificationCenter notificationCenter() {
        return sNotificationCenter;
    }

    public static DataCenterModule dataCenterModule() {
        return sDataCenterModule;
    }

    public static PathModule pathModule() {
        return sPathModule;
    }

    public static DeviceIdModule deviceIdModule() {
        return sDeviceIdModule;
    }

    public static I18NModule I18NModule() {
        return sI18NModule;
    }

    public static CacheModule cacheModule() {
        return sCacheModule;
    }

    public static ContextModule contextModule() {
        return sContextModule;
    }

    public static ServiceFactory serviceFactory() {
        return sServiceFactory;
    }

    public static LocalConfigManager getLocalConfigManager() {
        // Without a context the manager is returned as it is, with an empty config if nothing was
        // loaded yet; once loaded, load returns at once unless S_CONF_FILE_NAME has changed.
        if (sContext != null) {
            sLocalConfigManager.load(sContext);
        }
        return sLocalConfigManager;
    }

    /** Adds a module that is made after start-up (the event collection), so that it hears the id changes. */
    public static synchronized void register(Module module) {
        // The list copies itself on each add, so a module registered while a phase is running is
        // not seen by that running loop, only by later calls.
        sModules.add(module);
    }

    /** The module of the given class, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T module(Class<T> clazz) {
        // Returns the first entry in list order that is an instance of clazz, so a subclass entry
        // also matches a superclass or interface query.
        for (Module module : sModules) {
            if (clazz.isInstance(module)) {
                return (T) module;
            }
        }
        return null;
    }

    public static boolean isInited() {
        return sInited;
    }

    public static boolean isDelayedInited() {
        return sDelayedInited;
    }

    public static void onCreate() {
        LogUtils.d(TAG, "onCreate, modules:" + sModules.size());
    }

    public static void onPreInit(Context context, GPCConfiguration configuration) {
        LogUtils.d(TAG, "onPreInit");
        // Prefers the application context so an activity passed in is not kept in the static
        // field.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Loaded before any module's onPreInit runs, so the config is already there during that
        // phase.
        sLocalConfigManager.load(sContext);
        for (Module module : sModules) {
            // A module that throws stops the loop: later modules miss this phase and the exception
            // reaches the caller.
            module.onPreInit(sContext, configuration);
        }
    }

    public static void onAsyncInit() {
        LogUtils.d(TAG, "onAsyncInit");
        for (Module module : sModules) {
            module.onAsyncInit();
        }
    }

    public static void onInitSDKFinish() {
        LogUtils.d(TAG, "onInitSDKFinish");
        for (Module module : sModules) {
            module.onInitFinish();
        }
        sInited = true;
    }

    public static void onDelayedInit() {
        LogUtils.d(TAG, "onDelayedInit");
        for (Module module : sModules) {
            module.onDelayedInit();
        }
        sDelayedInited = true;
    }

    public static void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        for (Module module : sModules) {
            try {
                module.onDestroy();
            } catch (Exception e) {
                // Each module's failure is logged and skipped so the remaining modules are still
                // destroyed.
                LogUtils.e(TAG, "", e);
            }
        }
        sInited = false;
        sDelayedInited = false;
    }

    public static void onGameIdChange(String oldGameId, String newGameId) {
        for (Module module : sModules) {
            module.onGameIdChange(oldGameId, newGameId);
        }
    }

    public static void onUserIdChange(String oldUserId, String newUserId) {
        for (Module module : sModules) {
            module.onUserIdChange(oldUserId, newUserId);
        }
    }

    public static void onSessionIdChange(String oldSessionId, String newSessionId) {
        for (Module module : sModules) {
            module.onSessionIdChange(oldSessionId, newSessionId);
        }
    }

    /** The ops pages' sharing. */
    public static ShareModule shareModule() {
        // A new ShareModule on each call, built with the current context, which is null before
        // onPreInit or setContext.
        return new ShareModule(getContext());
    }
}
