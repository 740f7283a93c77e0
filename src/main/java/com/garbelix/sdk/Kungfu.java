package com.garbelix.sdk;

import app.stubs.MainStub;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginDelegate;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.norlaro.GPCNorlaRo;
import com.garbelix.sdk.norlaro.GPCNorlaRoImpl;
import com.garbelix.sdk.norlaro.GPCNorlaRoV2;
import com.garbelix.sdk.apprating.GPCAppRating;
import com.garbelix.sdk.apprating.bean.GPCAppRatingMode;
import com.garbelix.sdk.apprating.bean.GPCAppRatingStatus;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.compliance.GPCCompliance;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.eventcollection.GPCEventCollection;
import com.garbelix.sdk.eventcollection.GPCExperimentalEventCollection;
import com.garbelix.sdk.incident.GPCIncidentCollector;
import com.garbelix.sdk.valdanix.GPCValdaNix;
import com.garbelix.sdk.kit.listener.GPCOnPreparedListener;
import com.garbelix.sdk.kit.listener.GPCQuickLoginListener;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.permision.PermissionsController;
import com.garbelix.sdk.risk.GPCRiskManagement;
import com.garbelix.sdk.storage.GPCStorage;
import com.garbelix.sdk.translate.GPCTranslator;
import com.garbelix.sdk.utils.modules.DataCenterModule;
import com.garbelix.sdk.utils.modules.I18NModule;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.familyurl.LocalConfigManager;
import com.garbelix.util.LogUtils;

import java.util.Map;

/**
 * Entry facade of the SDK. It owns one GPCSDKFundamental for its whole life and one MainStub
 * between createStub() and destroy(). It also follows "primary_app_config_notification" so that
 * appConfig tracks the latest primary config pushed after initialization.
 */
public class Kungfu implements GPCNotificationCenter.Observer {
    public static final String TAG = "Kungfu";
    /**
     * Last known primary config. It is null until an initialize or loadAppConf callback sets it. A
     * failback keeps the backup's appConf, and a later notification replaces it. The getPrepared*
     * methods fall back to defaults while it is null.
     */
    public GPCPrimaryAppConfig appConfig;
    public GPCConfigurationProvider configurationProvider = null;
    /**
     * Set true only by createStub() and false by destroy(). setLoginDelegate() checks it, but most
     * getPrepared* methods do not and go straight to mainStub.
     */
    public boolean inited = false;
    public MainStub mainStub;

    public GPCSDKFundamental fundamental;

    /**
     * Creates and starts the fundamental right away, so a Kungfu instance holds the fundamental
     * from construction on. destroy() ends it, and nothing here creates it again.
     */
    public Kungfu() {
        LogUtils.i(TAG, "Kungfu:" + logPrefix());
        fundamental = new GPCSDKFundamental();
        fundamental.onCreate();
    }

    public static void setDebugMode(boolean debug) {
        GPCSDKFundamental.setDebugMode(debug);
    }

    /**
     * Called by both initialize overloads, so every initialize builds a fresh MainStub. A stub
     * left over from an earlier run is destroyed first rather than leaked, and the error log flags
     * that destroy() was skipped.
     */
    public void createStub(Application application) {
        LogUtils.i(TAG, logPrefix() + "create Stub");
        if (mainStub != null) {
            LogUtils.e(TAG, logPrefix() + "mainStub exist, make sure SDK is reset?");
            mainStub.dispatchDestroy();
        }
        mainStub = new MainStub();
        LogUtils.i(TAG, logPrefix() + "mainStub :" + mainStub.toString());
        // The stub is dispatched before inited is set, so inited only turns true once
        // dispatchCreate has returned without throwing.
        mainStub.dispatchCreate(application);
        inited = true;
    }


    /**
     * destroy kungfu
     */
    public void destroy() {
        LogUtils.i(TAG, logPrefix() + "onDestroy");
        // Cleared first so setLoginDelegate() refuses to work while teardown is in progress.
        inited = false;

        // The observer is removed before the stub goes away, so a late config notification cannot
        // rewrite appConfig on a destroyed instance.
        if (ModulesManager.notificationCenter() != null) {
            ModulesManager.notificationCenter().removeObserver("primary_app_config_notification", this);
        }

        if (mainStub != null) {
            mainStub.dispatchDestroy();
            mainStub = null;
        }
        // fundamental itself is not set to null here, so the instance still holds the destroyed
        // fundamental afterwards.
        fundamental.onDestroy();
        LogUtils.i(TAG, logPrefix() + "onDestroy end");
    }

    /**
     * Obtain UDID()
     *
     * @return If it can be obtained, it will return device id. If no device id has been applied to the SDK, an empty string will be returned.
     */
    public String UDID() {
        // Returns "" rather than throwing when the modules are not ready. Callers must treat an
        // empty string as "not available yet".
        if (ModulesManager.dataCenterModule() == null || !ModulesManager.isInited()) {
            LogUtils.e(TAG, logPrefix() + "Please init first.");

            return "";
        }

        // When delayed init is configured, the device id is only valid after continueInitialize()
        // has finished. The empty string is returned until then. configurationProvider is
        // dereferenced here without a null check, so it must have been set.
        if (configurationProvider.isDelayInit() && !ModulesManager.isDelayedInited()) {
            LogUtils.e(TAG, logPrefix() + "Please finish Delay init first.");
            return "";
        }
        LogUtils.i(TAG, logPrefix() + "return UDID");
        return ModulesManager.dataCenterModule().getDeviceRegisterId().toGuestDeviceId();
    }

    /**
     * Converts the fundamental's success or failure into one onComplete call. Failure carries
     * exception code "900202", and success carries noneException(), so the listener never gets
     * null. The listener must be non-null.
     */
    public void continueInitialize(final Kungfu.GPCContinueInitFinishedListener listener) {
        fundamental.continueInitialize(new GPCSDKFundamental.ContinueInitFinishedListener() {
            @Override
            public void onFailed() {
                LogUtils.i(TAG, "Kunfu continueInitialize onFailed.");
                GPCException e =  GPCException.exception("900202");
                listener.onComplete(e);
            }

            @Override
            public void onSuccess() {
                LogUtils.i(TAG, "Kunfu continueInitialize onSuccess.");
                listener.onComplete(GPCException.noneException());
            }
        });
    }

    /**
     * Obtain Game ID.
     *
     * @return Game ID.
     */
    public String getGameId() {
        LogUtils.i(TAG, logPrefix() + "getGameId ");
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }

    /**
     * Obtain I18N module.
     *
     * @return I18N module.
     */
    public I18NModule getI18N() {
        return fundamental.getI18N();
    }

    public PermissionsController getPermissionsController() {
        return fundamental.getPermissionsController();
    }

    /**
     * Obtain AccountManagementGuideline object, which will contain the corresponding AccountBindScene, AccountLoginScene according to its function.
     *
     * @return AccountManagementGuideline object.
     */
    public GPCAccountManagementGuideline getPreparedAccountManagementGuideline() {
        LogUtils.d(TAG, logPrefix() + "getPreparedAccountManagementGuideline");
        return mainStub.getInstanceStub().getAccountManagementGuideline();
    }

    /**
     * Obtain NorlaRo object.
     *
     * @return Returns the NorlaRo object.
     */
    public GPCNorlaRo getPreparedNorlaRo() {
        LogUtils.d(TAG, logPrefix() + "getPreparedNorlaRo");
        if (appConfig != null) {
            LogUtils.i(TAG, logPrefix() + "getPreparedNorlaRo:" + appConfig.getInformType());
            return mainStub.getInstanceStub().getNorlaRoWith(appConfig.getInformType());
        } else {
            LogUtils.d(TAG, logPrefix() + "getPreparedNorlaRo: appConfig is null. ASAP model.");
            return mainStub.getInstanceStub().getNorlaRoWith(GPCNorlaRoImpl.INFORM_TYPE_ASAP);
        }
    }

    public GPCNorlaRoV2 getPreparedNorlaRoV2() {
        LogUtils.d(TAG, logPrefix() + "getPreparedNorlaRo");

        return mainStub.getInstanceStub().getNorlaRo();

    }

    /**
     * 応答用GPCAppRatingオブジェクトを取得します。
     *
     * @return GPCAppRatingオブジェクトを返します。
     */
    public GPCAppRating getPreparedAppRating() {
        LogUtils.d(TAG, logPrefix() + "getPreparedAppRating");
        if (appConfig != null && appConfig.getAppRatingStatus() != null) {
            LogUtils.i(TAG, logPrefix() + "getAppRating:" + appConfig.getAppRatingStatus());
            try {
                int mode = Integer.parseInt(appConfig.getAppRatingStatus());
                GPCAppRatingStatus status = new GPCAppRatingStatus(GPCAppRatingMode.getByValue(mode));
                return mainStub.getInstanceStub().getAppRating(status);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }

        }
        LogUtils.d(TAG, logPrefix() + "getAppRating:appConfig is null. Minimized");

        return mainStub.getInstanceStub().getAppRating(new GPCAppRatingStatus(GPCAppRatingMode.Minimized));
    }

    /**
     * Obtain Compliance object.
     *
     * @return the Compliance object.
     */
    public GPCCompliance getPreparedCompliance() {
        LogUtils.d(TAG, logPrefix() + "getPreparedCompliance");
        return mainStub.getInstanceStub().getCompliance();
    }

    /**
     * Obtain EventCollection object.
     *
     * @return Returns the EventCollection object ready for use.
     */
    public GPCEventCollection getPreparedEventCollection() {
        LogUtils.d(TAG, logPrefix() + "getPreparedEventCollection");
        return mainStub.getInstanceStub().getEventCollection();
    }

    /**
     * Obtain experimental EventCollection object.
     *
     * @return Returns the EventCollection object ready for use.
     */
    public GPCExperimentalEventCollection getPreparedExperimentalEventCollection() {
        LogUtils.d(TAG, logPrefix() + "GPCExperimentalEventCollection");
        return mainStub.getInstanceStub().getExperimentalEventCollection();
    }

    /**
     * 応答用GPCPaymentオブジェクトを取得します。
     *
     * @return GPCPaymentオブジェクトを返します。
     */
    public GPCPayment getPreparedInAppPurchase() {
        return mainStub.getInstanceStub().getPayment();
    }

    public GPCValdaNix getPreparedValdaNix() {
        LogUtils.d(TAG, logPrefix() + "getPreparedValdaNix");
        return mainStub.getInstanceStub().getValdaNix();
    }


    /**
     * Obtain IncidentCollector object.
     *
     * @return IncidentCollector object.
     */
    public GPCIncidentCollector getPreparedIncidentCollector() {
        LogUtils.d(TAG, logPrefix() + "getPreparedIncidentCollector");
        return mainStub.getInstanceStub().getIncidentCollector();
    }

    /**
     * Obtain RiskManagement object.
     *
     * @return RiskManagement object.
     */
    public GPCRiskManagement getPreparedRiskManagement() {
        LogUtils.d(TAG, logPrefix() + "getPreparedRiskManagement");
        return mainStub.getInstanceStub().getRiskManagement();
    }

    /**
     * Obtain Storage object.
     *
     * @return Storage object.
     */
    public GPCStorage getPreparedStorage() {
        LogUtils.d(TAG, logPrefix() + "getPreparedStorage");
        return mainStub.getInstanceStub().getStorage();
    }

    /**
     * Obtain Translator object.
     *
     * @return Translator object.
     */
    public GPCTranslator getPreparedTranslator() {
        LogUtils.d(TAG, logPrefix() + "getPreparedTranslator");
        return mainStub.getInstanceStub().getTranslator();
    }


    /**
     * Obtain URLBundle object.
     *
     * @return URLBundle object.
     */
    public GPCURLBundle getPreparedURLBundle() {
        return GPCURLBundle.sharedInstance();
    }



    /**
     * Initialize the Kongfu. and load the necessary configuration files.
     * When the "switchGameId" is first called, this method must also be called.
     *
     * @param gameId   Game ID
     * @param listener Initialized listeners. When this method call ends, it will be called back via this listener.
     */
    public void initialize(final String gameId, final GPCAppConfListener listener) {
        LogUtils.i(TAG, "==================== Kungfu initialize ============================");
        LogUtils.i(TAG, logPrefix() + "Kungfu initialize:" + gameId);


        // Without a provider or Application nothing can start. The caller still gets onFailback,
        // with a null backup and the local clock in whole seconds (for example 1700000000123 ms
        // becomes 1700000000 s) in place of server time.
        if (configurationProvider == null || configurationProvider.getApplication() == null) {
            LogUtils.e(TAG, logPrefix() + "Please check GPCConfigurationProvider is not null or Application is not null!");
            GPCEasternStandardTime current = new GPCEasternStandardTime();
            current.initWithTimestampOfSecond(System.currentTimeMillis() / 1000L);

            listener.onFailback(null, current);

            return;
        }
        // The stub must exist before the fundamental initializes, because the getPrepared* methods
        // reach modules through it.
        createStub(configurationProvider.getApplication());

        GPCConfiguration configuration = configurationProvider.createConfiguration();

        LogUtils.i(TAG, "Game ID:" + configurationProvider.getGameId());

        LogUtils.i(TAG, logPrefix() + "GPCSDKFundamental initialize");
        fundamental.initialize(configurationProvider.getApplication(), configuration, gameId,
                new GPCSDKFundamental.GPCSDKInitFinishedListener() {

                    @Override
                    public void onInitialized(GPCPrimaryAppConfig primaryConfig, GPCEasternStandardTime serverTime) {
                        LogUtils.i(TAG, logPrefix() + "GPCSDKFundamental onInitialized");
                        LogUtils.d(TAG, logPrefix() + "fundamental.initialize onInitialized listener:" + listener);
                        LogUtils.d(TAG, logPrefix() + "fundamental.initialize onInitialized primaryConfig:" + primaryConfig);
                        LogUtils.d(TAG, logPrefix() + "fundamental.initialize onInitialized serverTime:" + serverTime);

                        // appConfig is stored before the observer is registered and before the
                        // caller is notified, so the caller already sees it from its callback.
                        // Each success registers the observer again, so the notification center
                        // must tolerate a duplicate add.
                        appConfig = primaryConfig;
                        ModulesManager.notificationCenter().addObserver("primary_app_config_notification", Kungfu.this);
                        listener.onInitialized(primaryConfig, serverTime);
                    }

                    @Override
                    public void onFailback(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime current) {
                        LogUtils.i(TAG, logPrefix() + "GPCSDKFundamental onFailback, time:" + current.toString());
                        LogUtils.d(TAG, logPrefix() + "fundamental.initialize onInitialized listener:" + listener);
                        LogUtils.i(TAG, logPrefix() + "fundamental.initialize onInitialized appConfigBackup:" + appConfigBackup);
                        LogUtils.d(TAG, logPrefix() + "fundamental.initialize onInitialized current:" + current);

                        // A null backup means no usable config, and appConfig is left as it was. A
                        // non-null backup becomes the working config, so the dependent getters
                        // still follow server settings.
                        if (appConfigBackup == null) {
                            LogUtils.d(TAG, logPrefix() + "GPCSDKFundamental onFailback : appConfigBackup is null.");
                            listener.onFailback(null, current);

                        } else {
                            LogUtils.d(TAG, logPrefix() + "GPCSDKFundamental onFailback : appConfigBackup is not null.");
                            appConfig = appConfigBackup.appConf;
                            ModulesManager.notificationCenter().addObserver("primary_app_config_notification", Kungfu.this);


                            listener.onFailback(appConfigBackup, current);
                        }

                    }
                });
    }

    /**
     * Reloads the app config for a game id without rebuilding the stub. Its callbacks handle
     * appConfig and the observer the same way as initialize.
     */
    public void loadAppConf(final String gameId, final GPCAppConfListener listener) {
        LogUtils.i(TAG, logPrefix() + "Kungfu loadAppConf:" + gameId);
        if (configurationProvider == null || configurationProvider.getApplication() == null) {
            LogUtils.e(TAG, logPrefix() + "Please check GPCConfigurationProvider is not null or Application is not null!");
            GPCEasternStandardTime current = new GPCEasternStandardTime();
            current.initWithTimestampOfSecond(System.currentTimeMillis() / 1000L);

            listener.onFailback(null, current);

            return;
        }

        fundamental.getAppConfig(gameId,
                new GPCSDKFundamental.GPCSDKInitFinishedListener() {

                    @Override
                    public void onInitialized(GPCPrimaryAppConfig primaryConfig, GPCEasternStandardTime serverTime) {
                        LogUtils.i(TAG, logPrefix() + "GPCSDKFundamental onInitialized");
                        LogUtils.d(TAG, logPrefix() + "fundamental.initialize onInitialized listener:" + listener);
                        LogUtils.d(TAG, logPrefix() + "fundamental.initialize onInitialized primaryConfig:" + primaryConfig);
                        LogUtils.d(TAG, logPrefix() + "fundamental.initialize onInitialized serverTime:" + serverTime);

                        appConfig = primaryConfig;
                        ModulesManager.notificationCenter().addObserver("primary_app_config_notification", Kungfu.this);
                        listener.onInitialized(primaryConfig, serverTime);
                    }

                    @Override
                    public void onFailback(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime current) {
                        LogUtils.i(TAG, logPrefix() + "GPCSDKFundamental onFailback, time:" + current.toString());
                        LogUtils.d(TAG, logPrefix() + "fundamental.initialize onInitialized listener:" + listener);
                        LogUtils.i(TAG, logPrefix() + "fundamental.initialize onInitialized appConfigBackup:" + appConfigBackup);
                        LogUtils.d(TAG, logPrefix() + "fundamental.initialize onInitialized current:" + current);

                        if (appConfigBackup == null) {
                            LogUtils.d(TAG, logPrefix() + "GPCSDKFundamental onFailback : appConfigBackup is null.");
                            listener.onFailback(null, current);

                        } else {
                            LogUtils.d(TAG, logPrefix() + "GPCSDKFundamental onFailback : appConfigBackup is not null.");
                            appConfig = appConfigBackup.appConf;
                            ModulesManager.notificationCenter().addObserver("primary_app_config_notification", Kungfu.this);
                            listener.onFailback(appConfigBackup, current);
                        }

                    }
                });
    }

    /**
     * The method needs to be called in onActivityResult() to receive the callback data
     * after the user completes the payment, the ID is bound, the system alert dialog is processed, etc.
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(TAG, logPrefix() + "onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (data != null) {
            LogUtils.d(TAG, logPrefix() + "onActivityResult data:" + data.toString());
        }

        if (mainStub == null) {
            LogUtils.w(TAG, logPrefix() + "Kungfu not init yet!");
            return;
        }
        if (getPreparedInAppPurchase() != null)
            getPreparedInAppPurchase().onActivityResult(requestCode, resultCode, data);

        if (GPCSDK.kungfu().getPreparedAccountManagementGuideline() != null) {
            GPCAccountManagementGuideline accountManagementGuideline = GPCSDK.kungfu().getPreparedAccountManagementGuideline();
            accountManagementGuideline.getAccountBindScene(null).getPassportBindingScene().onActivityResult(requestCode, resultCode, data);
            accountManagementGuideline.getAccountLoginScene(null).getPassportLoginScene().onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Create a game session.
     *
     * @param sessionId 　Game Session ID(PlayEvent List)
     */
    public void onGameSessionCreated(final String sessionId) {
        LogUtils.i(TAG, logPrefix() + " createGameSession:" + sessionId);
        // The session id is stored statically on DataCenterModule, so it is shared across Kungfu
        // instances.
        DataCenterModule.setSessionId(sessionId);
    }


    public interface GPCContinueInitFinishedListener {
        void onComplete(GPCException error);
    }
    public interface GPCInitializationListener {
        void onComplete(GPCException error);
    }

    /**
     * Get the call back listener of the Appconf call.
     */
    public interface GPCAppConfListener {

        void onInitialized(GPCPrimaryAppConfig primaryConfig, GPCEasternStandardTime current);

        void onFailback(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime current);
    }

    @Override
    public void onNotification(GPCNotification notification) {
        if (notification == null) {
            return;
        }
        if ("primary_app_config_notification".equals(notification.getName())) {
            if (notification.getObject() != null && notification.getObject() instanceof LoadedPrimaryAppConfigEvent) {
                LoadedPrimaryAppConfigEvent data = (LoadedPrimaryAppConfigEvent) notification.getObject();
                LogUtils.i(TAG, logPrefix() + "rec Primary AppConfig notify.");
                appConfig = data.getPrimaryAppConfig();
            }
        }
    }

    /**
     * Use this method to prepare the Account Management Guideline for use (Binding, Logging in). If you use this
     * method, do not call prepareAccountBindScene(), prepareClearAccountDataScene(), or prepareAccountLoginScene().
     *
     * @param listener the listener to call with result.
     */
    public void prepareAccountManagementGuideline(final GPCOnPreparedListener listener) {
        // This and the other prepare* methods with a GPCOnPreparedListener report success at once
        // and do no setup. The modules are reached through the stub made at initialize.
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Use this method to prepare the Agreement Signing for use.
     * This method must be called once after calling initialize() successfully.
     *
     * @param listener the listener to call with result.
     */
    public void prepareNorlaRo(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Use this method to prepare the App Rating for use.
     * This method must be called once after calling initialize() successfully.
     *
     * @param listener the listener to call with result.
     */
    public void prepareAppRating(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Use this method to prepare the Compliance for use.
     * This method must be called once after calling initialize() successfully.
     *
     * @param listener the listener to call with result.
     */
    public void prepareCompliance(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Use this method to prepare the Event Collection for use.
     * This method must be called once after calling initialize() successfully.
     *
     * @param listener the listener to call with result.
     */
    public void prepareEventCollection(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Use this method to prepare the Experimental Event Collection for use.
     * This method must be called once after calling initialize() successfully.
     *
     * @param listener the listener to call with result.
     */
    public void prepareExperimentalEventCollection(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }



    /**
     * Use this method to prepare the In App Purchase for use.
     * This method must be called once after calling initialize() successfully.
     *
     * @param listener the listener to call with result.
     */
    public void prepareInAppPurchase(Activity activity, GPCSDKConstant.PaymentType type, GPCPayment.GPCPurchaseListener listener) {
        // Unlike the other prepare* methods, this one does real work. It needs mainStub, so
        // calling it before initialize fails with a null dereference.
        mainStub.getInstanceStub().initPayment(activity,type, listener);
    }

    /**
     * Use this method to prepare the In Game Reporting for use.
     * This method must be called once after calling initialize() successfully.
     *
     * @param listener the listener to call with result.
     */
    public void prepareValdaNix(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Use this method to prepare the Incident Collector for use.
     * This method must be called once after calling initialize() successfully.
     *
     * @param listener the listener to call with result.
     */
    public void prepareIncidentCollector(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Use this method to prepare the Risk Management for use.
     * This method must be called once after calling initialize() successfully.
     *
     * @param listener the listener to call with result.
     */
    public void prepareRiskManagement(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Use this method to prepare the Storage for use (Save data).
     * This method must be called once after calling initialize() successfully.
     *
     * @param listener the listener to call with result.
     */
    public void prepareStorage(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Use this method to prepare the Translator for use (Translation).
     * This method must be called once after calling initialize() successfully.
     *
     * @param listener the listener to call with result.
     */
    public void prepareTranslator(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Use this method to prepare the URL Bundle for use (Modifying the URL).
     * This method must be called once after calling initialize() successfully.
     *
     * @param listener the listener to call with result.
     */
    public void prepareURLBundle(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * when user is not login, show quick login popup window.
     *
     * @param listener callback for the login result
     */
    public void quickLogin(final GPCQuickLoginListener listener) {
        // The login result is passed to the listener without a null check, so a null listener only
        // shows up once login finishes.
        LogUtils.i(TAG, logPrefix() + "quickLogin,listener is null?"+(null==listener));

        GPCLogin passportLogin = mainStub.getInstanceStub().getLogin();
        try {
            passportLogin.start(new GPCLoginListener() {
                @Override
                public void onLoginFinished(GPCException loginError, GPCSession session) {
                    // The error object is always present, and isOccurred() tells failure from
                    // success. A successful login may still carry a null session, which reaches
                    // OnLoggedIn as is.
                    if (loginError.isOccurred()) {
                        listener.OnError(loginError);
                        return;
                    }
                    if(null!=session){
                        LogUtils.i(TAG,"【事件】当前登录会话是否是新用户:"+session.isAccountNewlyCreated());
                    }
                    listener.OnLoggedIn(session);
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, logPrefix(), e);
        }
    }

    /**
     * This method will set the headers that will be added on each request performed using the GPC API.
     *
     * @param headers headers
     */
    public void setCommonApiRequestHeaders(Map<String, String> headers) {
        fundamental.setCommonApiRequestHeaders(headers);
    }

    /**
     * This method will set the headers that will be added on each web view request.
     *
     * @param headers headers
     */
    public void setCommonWebViewRequestHeaders(Map<String, String> headers) {
        fundamental.setCommonWebViewRequestHeaders(headers);
    }

    public void setConfFileName(String fileName) {
        LogUtils.i(TAG, "setConfFileName:" + fileName);
        // Writes a static field, so the change affects every instance. It must be set before the
        // local config is loaded to take effect.
        LocalConfigManager.S_CONF_FILE_NAME = fileName;
    }

    /**
     * Set the configuration provider.
     *
     * @param configurationProvider configuration provider.
     */
    public void setConfigurationProvider(GPCConfigurationProvider configurationProvider) {
        // Logging calls toString(), so passing null throws here instead of clearing the provider.
        LogUtils.d(TAG, logPrefix() + "setConfigurationProvider " + configurationProvider.toString());
        this.configurationProvider = configurationProvider;
    }

    /**
     * Set up a passport login delegation.
     *
     * @param delegate use for login.
     */
    public void setLoginDelegate(GPCLoginDelegate delegate) {
        // If inited is false, the delegate is dropped after logging, with no error to the caller.
        LogUtils.i(TAG, logPrefix() + "setLoginDelegate, is null?"+(null==delegate));
        if(!inited){
            LogUtils.e(TAG,"Kungfu is not inited.");
            return;
        }
        //delegation Enforced settings
        mainStub.getInstanceStub().getLogin().setLoginDelegate(delegate);
    }


    /**
     * This method must be called once after calling setConfigurationProvider() successfully.
     */
    public void startup() {
        LogUtils.i(TAG, logPrefix() + "startup");
        if (configurationProvider == null) {
            LogUtils.e(TAG, logPrefix() + "configurationProvider is null, please check it!");
            return;
        }

        // mainStub must already exist, so startup has to follow initialize. The provider is only
        // null-checked here.
        mainStub.dispatchStartUp(configurationProvider);
    }

    /**
     * When calling this method for the first time, it is necessary to call "Kungfu initialize"
     *
     * @param gameId Game ID.
     * @return Successful Movement: True
     */
    public boolean switchGameId(String gameId) {
        // Returns true only when both ids are non-null and differ; the fundamental then receives
        // the new game id. Equal ids, a null id or a missing provider return false.
        LogUtils.d(TAG, logPrefix() + "switchGameId:" + gameId);
        if (configurationProvider != null) {
            LogUtils.d(TAG, logPrefix() + "configurationProvider.getGameId():" + configurationProvider.getGameId());
            // 不是第一次调用
            if (gameId != null && configurationProvider.getGameId() != null && !configurationProvider.getGameId().equals(gameId)) {
                LogUtils.d(TAG, logPrefix() + "gameId changed:" + configurationProvider.getGameId() + "=>" + gameId);
                // 更新若切换游戏成功
                fundamental.setGameId(gameId);
                return true;
            }

        } else {
            LogUtils.d(TAG, logPrefix() + "configurationProvider is null.");
        }
        return false;
    }

    /**
     * Initialize the Kongfu and load the necessary configuration files.
     * <p>
     * When the "switchGameId" is first called, this method must also be called.
     *
     * @param listener Initialized listeners. When this method call ends, it will be called back via this listener.
     */
    public void initialize(final GPCInitializationListener listener) {
        LogUtils.i(TAG, "==================== Kungfu initialize ============================");


        if (configurationProvider == null || configurationProvider.getApplication() == null) {
            LogUtils.e(TAG, logPrefix() + "Please check GPCConfigurationProvider is not null or Application is not null!");
            listener.onComplete(GPCException.exception("900002"));

            return;
        }
        createStub(configurationProvider.getApplication());
        GPCConfiguration configuration = configurationProvider.createConfiguration();

        LogUtils.i(TAG, "Game ID:" + configurationProvider.getGameId());

        LogUtils.i(TAG, logPrefix() + "GPCSDKFundamental initialize");
        fundamental.initialize(configurationProvider.getApplication(), configuration,
                new GPCSDKFundamental.InitFinishedListener() {

                    @Override
                    public void onFailed() {
                        LogUtils.i(TAG, "Kunfu initialize onFailed.");
                        GPCException e = GPCException.exception("900201");
                        listener.onComplete(e);
                    }

                    @Override
                    public void onSuccess() {
                        LogUtils.i(TAG, "Kunfu initialize onSuccess.");
                        listener.onComplete(GPCException.noneException());
                    }
                });
    }

    /**
     * Identifies the instance in logs by its hash code in hex, for example hashCode 255 gives
     * "[ff]". The catch covers an override of hashCode that throws.
     */
    public String logPrefix() {
        try {
            return "[" + Integer.toHexString(hashCode()) + "]";
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return "[Unknown]";
        }
    }

}
