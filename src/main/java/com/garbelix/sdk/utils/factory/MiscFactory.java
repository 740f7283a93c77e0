/*
 * Hands out the SDK's miscellaneous service objects through static getters that all have the same
 * shape. Each getter first asks the inherited getSpyObject for an object of the wanted type. When
 * that object is non-null, the getter logs its class name at error level and returns it unchanged.
 * Only when it is null does the getter build a default implementation with new, so without that
 * override every call yields a fresh, unshared instance. Apart from the log tag the class holds no
 * state, so the getters can be called in any order.
 */
package com.garbelix.sdk.utils.factory;

import storage.CDNUploaderImpl;
import app.storage.StorageServiceImpl;
import app.translation.TranslationServiceImpl;
import norlaro.impl.NorlaRoServiceImpl;
import apprating.impl.AppRatingServiceImpl;
import device.push.DeviceServiceImpl;
import device.push.PushRegistrar;
import incident.IncidentServiceImpl;
import realname.service.RealNameVerificationCacheService;
import realname.service.RealNameVerificationServiceImpl;
import risk.RiskServiceImpl;

import android.content.Context;

import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.account.service.AccountServiceAGImpl;
import com.garbelix.sdk.norlaro.service.NorlaRoService;
import com.garbelix.sdk.apprating.service.AppRatingService;
import com.garbelix.sdk.incident.service.IncidentService;
import com.garbelix.sdk.push.service.DeviceService;
import com.garbelix.sdk.realname.GPCRealNameVerification;
import com.garbelix.sdk.realname.helper.RealNameVerification;
import com.garbelix.sdk.realname.service.RealNameVerificationService;
import com.garbelix.sdk.risk.service.RiskService;
import com.garbelix.sdk.storage.GPCCDNUploader;
import com.garbelix.sdk.storage.service.StorageService;
import com.garbelix.sdk.translate.service.TranslationService;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;
import com.garbelix.util.LogUtils;

/**
 * Misc minor services factory class
 */
final public class MiscFactory extends ModuleBaseFactory {
    /**
     * Log tag used by every getter below when it reports that it is returning an override.
     */
    public static final String TAG = "MiscFactory";

    public static AccountService getAccountService() {
        AccountService accountService = getSpyObject(AccountService.class);
        if (accountService != null) {
            LogUtils.e(TAG, accountService.getClass().getName() + " is a spy.");
            return accountService;
        }
        // Reached only when getSpyObject returns null for AccountService. The object is built on
        // each call and not kept here, so two calls give two different instances.
        return new AccountServiceAGImpl();
    }

    public static StorageService getStorageService() {
        StorageService storageService = getSpyObject(StorageService.class);
        if (storageService != null) {
            LogUtils.e(TAG, storageService.getClass().getName() + " is a spy.");
            return storageService;
        }
        // Like the other fallbacks, this takes no arguments, so the storage service needs nothing
        // from the caller.
        return new StorageServiceImpl();
    }

    /**
     * The override is looked up by the GPCCDNUploader interface type, not by the CDNUploaderImpl
     * class that the fallback builds.
     */
    public static GPCCDNUploader getCDNUploader() {
        GPCCDNUploader gpcCdnUploader = getSpyObject(GPCCDNUploader.class);
        if (gpcCdnUploader != null) {
            LogUtils.e(TAG, gpcCdnUploader.getClass().getName() + " is a spy.");
            return gpcCdnUploader;
        }
        return new CDNUploaderImpl();
    }

    public static AppRatingService getAppRatingService() {
        AppRatingService appRatingService = getSpyObject(AppRatingService.class);
        if (appRatingService != null) {
            LogUtils.e(TAG, appRatingService.getClass().getName() + " is a spy.");
            return appRatingService;
        }
        // The fallback needs ModulesManager's local config manager to supply the "config" general
        // URL matcher. It is looked up anew on each call rather than stored in this factory.
        IURLMatcher configuration = ModulesManager.getLocalConfigManager().getGeneralUrl("config");
        return new AppRatingServiceImpl(configuration);
    }

    public static RiskService getRiskService() {
        RiskService riskService = getSpyObject(RiskService.class);
        if (riskService != null) {
            LogUtils.e(TAG, riskService.getClass().getName() + " is a spy.");
            return riskService;
        }
        // The risk service fallback takes no configuration, unlike the app rating one above.
        return new RiskServiceImpl();
    }

    public static DeviceService getDeviceService() {
        DeviceService deviceService = getSpyObject(DeviceService.class);
        if (deviceService != null) {
            LogUtils.e(TAG, deviceService.getClass().getName() + " is a spy.");
            return deviceService;
        }
        return new DeviceServiceImpl();
    }

    /**
     * The context is used only by the fallback constructor and is ignored when an override exists.
     */
    public static PushRegistrar getMobileDeviceService(Context context) {
        PushRegistrar pushRegistrar = getSpyObject(PushRegistrar.class);
        if (pushRegistrar != null) {
            LogUtils.e(TAG, pushRegistrar.getClass().getName() + " is a spy.");
            return pushRegistrar;
        }
        return new PushRegistrar(context);
    }

    public static RealNameVerification getRealNameVerification() {
        RealNameVerification realNameVerification = getSpyObject(RealNameVerification.class);
        if (realNameVerification != null) {
            LogUtils.e(TAG, realNameVerification.getClass().getName() + " is a spy.");
            return realNameVerification;
        }
        // The interface type RealNameVerification is filled here by GPCRealNameVerification, whose
        // package differs from that of the service implementation below.
        return new GPCRealNameVerification();
    }

    public static RealNameVerificationService getRealNameVerificationService() {
        RealNameVerificationService realNameVerificationService = getSpyObject(RealNameVerificationService.class);
        if (realNameVerificationService != null) {
            LogUtils.e(TAG, realNameVerificationService.getClass().getName() + " is a spy.");
            return realNameVerificationService;
        }

        return new RealNameVerificationServiceImpl();
    }

    /**
     * Unlike its siblings, this getter asks getSpyObject for a concrete class, and the fallback
     * constructs that same class.
     */
    public static RealNameVerificationCacheService getRealNameVerificationCacheService() {
        RealNameVerificationCacheService realNameVerificationCacheService = getSpyObject(
            RealNameVerificationCacheService.class);
        if (realNameVerificationCacheService != null) {
            LogUtils.e(TAG, realNameVerificationCacheService.getClass().getName() + " is a spy.");
            return realNameVerificationCacheService;
        }

        return new RealNameVerificationCacheService();
    }

    /**
     * All four arguments go unchanged to the TranslationServiceImpl constructor and are not
     * checked here. When an override is returned they are not used at all.
     */
    public static TranslationService getTranslationService(String loginService, String reportService, String singletonKey, int postValue) {
        TranslationService translationService = getSpyObject(TranslationService.class);
        if (translationService != null) {
            LogUtils.e(TAG, translationService.getClass().getName() + " is a spy.");
            return translationService;
        }
        return new TranslationServiceImpl(loginService, reportService, singletonKey, postValue);
    }

    /**
     * As with the push registrar, the context matters only when no override is found.
     */
    public static IncidentService getIncidentService(Context context) {
        IncidentService incidentService = getSpyObject(IncidentService.class);
        if (incidentService != null) {
            LogUtils.e(TAG, incidentService.getClass().getName() + " is a spy.");
            return incidentService;
        }
        return new IncidentServiceImpl(context);
    }

    /**
     * Last getter in this factory, and it follows the same override-or-new shape with a
     * no-argument fallback.
     */
    public static NorlaRoService getNorlaRoService() {
        NorlaRoService norlaRoService = getSpyObject(NorlaRoService.class);
        if (norlaRoService != null) {
            LogUtils.e(TAG, norlaRoService.getClass().getName() + " is a spy.");
            return norlaRoService;
        }
        return new NorlaRoServiceImpl();
    }
}
