/*
 * The game's launch activity: it loads the native engine library, keeps itself in s_Instance for
 * static callers, and in onCreate starts the app's helpers, the tracking and ops services and the
 * SDK, then checks for the expansion file and a dialog ticket in the launch intent. Once the SDK
 * reports its app config, onSDKStarted sets up login and passes the outcome to jniCallback, which
 * carries every answer to the engine. Pauses, permission results and purchases go to jniCallback,
 * while activity results are handed to FaceBookUtil, the SDK and IGGPassport's guideline scenes.
 */
package com.syvitia.android.clashoflords2_pt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.bellebex.MyBillingImpl;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.syvitia.crm.IGGCRM;
import com.syvitia.localService.ObbDownloaderService;
import com.syvitia.localService.localPush;
import com.garbelix.operations.OperationsSDK;
import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.Kungfu;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuidelineCompatProxy;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.kit.listener.GPCQuickLoginListener;
import com.garbelix.sdk.push.GPCMessageMarker;
import com.garbelix.tsh.TSHybridKotlin;
import com.garbelix.tsh.ui.TSHybridWebViewDialogController;
import com.garbelix.util.PermissionsChecker;

import java.io.File;
import java.util.Collections;

import jp.quatenex.line.freecoins.sdk.LineTracker;

/**
 * The game's main activity: it loads the native engine and sets the shell's helpers and the SDK going.
 */
public class col extends Activity implements MyBillingImpl.PurchaseCallBack, GPCAccountManagementGuidelineCompatProxy {

    /**
     * Set in onCreate; static callers reach it through getContext and get null before that.
     */
    public static col s_Instance;
    /**
     * Created in onCreate; the callbacks below all use it, so none of them may run before
     * onCreate.
     */
    public static jniCallback m_jniCallback;
    private final AppHelp appHelp = new AppHelp();

    static {
        // Loaded when the class initializes, before any instance exists, so the native methods are
        // ready by the time onCreate runs.
        System.loadLibrary("colengine");
    }

    public static Context getContext() {
        return s_Instance;
    }

    /** The offerwall SDKs aren't shipped: the user id goes to the attribution SDKs instead. */
    public static void tapjoyOfficeInit(String userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    public static void startSponsorpay(String userId) {
        AppEventsLogger.setUserID(userId);
    }

    public void sendAFSignUp(String userId) {
        AppsFlyerLib.getInstance().logEvent(this, "af_complete_registration", Collections.<String, Object>singletonMap("userid", userId));
    }

    public void afterLogin(String iggId, String signKey) {
        GPCSDK.kungfu().startup();
    }

    /** Asks for storage (kept ids) where it is still asked for; true while the question is open. */
    public boolean requestPermissions() {
        String[] wanted = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Only API 23 to 29 are asked: below 23 permissions are granted at install, and from API
        // 30 this permission no longer widens storage access.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 29 && PermissionsChecker.lacksPermissions(this, wanted)) {
            requestPermissions(wanted, 1);
            return true;
        }
        // With no prompt needed the engine is told at once, so it gets one onPermissionRsp on
        // either path.
        m_jniCallback.onPermissionRsp();
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result, granted or not and whatever its request code, only lets the engine go on;
        // the grant itself is not passed along.
        m_jniCallback.onPermissionRsp();
    }

    @Override
    public void onPurchaseBack(PurchaseResult purchaseResult, String productId) {
        // Only successful purchases reach the engine; any other result is dropped here.
        if (purchaseResult == PurchaseResult.RESULT_OK) {
            m_jniCallback.onPurchaseSuccess(productId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that the helpers started below can reach the activity through getContext.
        s_Instance = this;
        // Created before any helper that may call back into the engine.
        m_jniCallback = new jniCallback();
        localPush.init(this);
        new payV2().init(this);
        identifier.init(this);
        ColIGGIdsManager.initColIGGIdsManager(this);
        appHelp.init(this);
        appHelp.createShortCut();
        // Device info is gathered off the main thread, and the engine receives it on that worker
        // thread.
        new Thread(() -> m_jniCallback.getDeviceInfo(appHelp.getCollectDeviceInfo())).start();
        url.init(this);
        gem_webview.init(this);
        FaceBookUtil.getInstance().onCreate(this, m_jniCallback);
        LineTracker.startTracker(this);
        LineTracker.getInstance().sendInstallEvent();
        OperationsSDK.sharedInstance().setProxy(new TSHCompactDefaultProxy());
        IGGCRM.initialize(getApplication(), new IGGCRM.IGGCRMDelegate() {
            @Override
            public String getGameId() {
                return payV2.GameId;
            }

            @Override
            public String getIGGId() {
                return payV2.getIggID();
            }
        });
        // startSDK only registers the provider and begins initialization; login waits for its
        // callback in onSDKStarted.
        startSDK();
        startExpansionDownload();
        // The launch intent may come from a tapped ticket notification.
        openDialogTicket(getIntent());
    }

    /** A tapped push notification brings the running game forward with the message's id and state. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reports the tapped message's state before the ticket check, as onSDKStarted does for the
        // launch intent.
        GPCMessageMarker.onMessageUpdateState(this, intent);
        openDialogTicket(intent);
    }

    /** A tapped dialog-ticket notification opens the game with the ticket to show. */
    private void openDialogTicket(Intent intent) {
        if (intent.getBooleanExtra(TSHybridWebViewDialogController.KEY_TSH_DIALOG, false)) {
            TSHybridKotlin.Companion.sharedInstance().showTicketPanel(this, intent.getStringExtra(TSHybridWebViewDialogController.KEY_TICKET_DETAIL_ID));
        }
    }

    /** Starts the expansion-file download (behind its licence check) when the main expansion file is missing. */
    private void startExpansionDownload() {
        try {
            // The main expansion file is named main.<versionCode>.<package>.obb; e.g. version 12
            // of package pkg gives main.12.pkg.obb in the OBB folder.
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (!new File(getObbDir(), "main." + version + "." + getPackageName() + ".obb").exists()) {
                DownloaderClientMarshaller.startDownloadServiceIfRequired(this, new Intent(this, col.class), ObbDownloaderService.class);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("col", "expansion download", e);
        }
    }

    /** Once the SDK has started: the tap that launched the game is reported, and the player logs in. */
    private void onSDKStarted() {
        // The launch intent's message state is reported here, after the SDK has started, not in
        // onCreate.
        GPCMessageMarker.onMessageUpdateState(this, getIntent());
        Kungfu kungfu = GPCSDK.kungfu();
        // An expired login tells the engine the player is logged out, with an empty key and id.
        kungfu.setLoginDelegate(expired -> m_jniCallback.iggAccountLoginCallback(false, "", ""));
        kungfu.quickLogin(new GPCQuickLoginListener() {
            @Override
            public void OnLoggedIn(GPCSession session) {
                // A null or invalid session is treated like an error: failure, with an empty key
                // and id.
                if (session != null && session.isValid()) {
                    m_jniCallback.iggAccountLoginCallback(true, session.getAccesskey(), session.getUserId());
                } else {
                    m_jniCallback.iggAccountLoginCallback(false, "", "");
                }
            }

            @Override
            public void OnError(GPCException exception) {
                m_jniCallback.iggAccountLoginCallback(false, "", "");
            }
        });
    }

    /** Starts the SDK with the game's configuration; it loads the app config and the server time. */
    private void startSDK() {
        Kungfu kungfu = GPCSDK.kungfu();
        kungfu.setConfigurationProvider(new ColGPCConfigurationProvider(this));
        // Success and fallback both lead to onSDKStarted, so login starts even when the server's
        // app config can't be fetched.
        kungfu.initialize(payV2.GameId, new Kungfu.GPCAppConfListener() {
            @Override
            public void onInitialized(GPCPrimaryAppConfig primaryConfig, GPCEasternStandardTime current) {
                Log.i("col", "SDK started, server time " + current.getStringValue());
                onSDKStarted();
            }

            @Override
            public void onFailback(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime current) {
                // Only whether a backup config exists is logged.
                Log.w("col", "SDK started without the server's app config (backup: " + (appConfigBackup != null) + ")");
                onSDKStarted();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The engine is told of each pause after the system has handled it.
        m_jniCallback.nativeOnPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to each handler in turn, whatever its request code.
        FaceBookUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        GPCSDK.kungfu().onActivityResult(requestCode, resultCode, data);
        // The passport page's result goes to the scenes of IGGPassport's guideline that opened it.
        IGGPassport.GetIGGAccountManagementGuideline().getAccountLoginScene(this).getPassportLoginScene().onActivityResult(requestCode, resultCode, data);
        // The scenes are fetched from the guideline for this activity on every result.
        IGGPassport.GetIGGAccountManagementGuideline().getAccountBindScene(this).getPassportBindingScene().onActivityResult(requestCode, resultCode, data);
    }

    /** The player whose accounts IGGPassport manages: the SDK's current session. */
    @Override
    public GPCSession playerSession() {
        return GPCSessionManager.sharedInstance().currentSession();
    }
}
