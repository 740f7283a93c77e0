/*
 * Fetches, dismisses and permanently ignores promotional showcases for a game user by sending GET
 * requests to a promotion server and turning the JSON replies into showcase beans or SDK error
 * codes. The constructor stores the game and user IDs. Initialize then records the context and
 * device identifiers, fetches the advertising ID, and reports back through a handler. Every
 * request URL is assembled by buildUrl from this shared state, so loadShowcase, onDismiss and
 * onDismissForever depend on initialize having finished. Each request maps transport failures
 * through toLoadError, toDismissError or toIgnoreError, and maps server-reported or parse failures
 * to fixed codes.
 */
package com.garbelix.sdk.promotion;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.promotion.bean.GPCPromotionReward;
import com.garbelix.sdk.promotion.bean.GPCShowcase;
import com.garbelix.sdk.promotion.listener.GPCInitializationListener;
import com.garbelix.sdk.promotion.listener.GPCShowcaseLoadingListener;
import com.garbelix.sdk.promotion.listener.GPCShowcaseOperationListener;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.service.request.general.LegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;
import com.garbelix.util.SDKTask;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Promotion Manager to retrieve information
 **/
public class GPCPromotionService {

    public static final String TAG = "GPCPromotionService";

    /**
     * The Game Id of the game.
     **/
    public String gameId;
    /**
     * The game user's unique identifier.
     **/
    public String userId;
    /**
     * The advertising ID of the device.
     **/
    public String adid;

    /**
     * Raw device identifiers filled in by initialize, each an empty string when unavailable;
     * buildUrl sends only salted MD5 hashes of them.
     */
    public String macAddress;
    public String imei;
    public String androidId;

    /**
     * Set by initialize; nothing else in this class reads it.
     */
    public Context context;

    /**
     * Subclassed anonymously in initialize. Built with the no-argument Handler constructor, it
     * binds to the Looper of the thread that calls initialize, so that thread needs a Looper and
     * is where the listener callback runs.
     */
    public static class MessageHandler extends Handler {
    }

    /**
     * Maps a transport error from the ignore request to a 2403xx SDK error, wrapping a fresh B001
     * exception as the underlying cause. For example, an input code of 6000 yields 240302 with
     * category 32, while 5000 or 5001 yield 240303 with category 20.
     */
    public final GPCException toIgnoreError(GPCException error) {
        GPCException internalError = GPCException.exception("B001");
        GPCException sdkError;
        // Stays 0 if reading the code throws, which sends the switch to the default 240301 branch.
        int errorCode = 0;
        try {
            errorCode = error.getCodeInteger();
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        switch (errorCode) {
            case 4000:
            case 6000:
                sdkError = GPCException.exception("240302", "32").underlyingException(internalError);
                break;
            case 5000:
                sdkError = GPCException.exception("240303", "20").underlyingException(internalError);
                break;
            case 5001:
                sdkError = GPCException.exception("240303", "20").underlyingException(internalError);
                break;
            default:
                sdkError = GPCException.exception("240301", "10").underlyingException(internalError);
                break;
        }
        return sdkError;
    }
    /**
     * Same mapping as toIgnoreError but in the 2401xx range, used for loadShowcase transport
     * failures. For example, 4000 becomes 240102/32, and any unlisted code, including one that
     * failed to parse, becomes 240101/10.
     */
    public final GPCException toLoadError(GPCException error) {
        GPCException internalError = GPCException.exception("B001");
        GPCException sdkError;
        int errorCode = 0;
        try {
            errorCode = error.getCodeInteger();
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        switch (errorCode) {
            case 4000:
            case 6000:
                sdkError = GPCException.exception("240102", "32").underlyingException(internalError);
                break;
            case 5000:
                sdkError = GPCException.exception("240103", "20").underlyingException(internalError);
                break;
            case 5001:
                sdkError = GPCException.exception("240103", "20").underlyingException(internalError);
                break;
            default:
                sdkError = GPCException.exception("240101", "10").underlyingException(internalError);
                break;
        }
        return sdkError;
    }

    /**
     * Same mapping in the 2402xx range, used for onDismiss transport failures; for example, 5001
     * becomes 240203/20.
     */
    public final GPCException toDismissError(GPCException error) {
        GPCException internalError = GPCException.exception("B001");
        GPCException sdkError;
        int errorCode = 0;
        try {
            errorCode = error.getCodeInteger();
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        switch (errorCode) {
            case 4000:
            case 6000:
                sdkError = GPCException.exception("240202", "32").underlyingException(internalError);
                break;
            case 5000:
                sdkError = GPCException.exception("240203", "20").underlyingException(internalError);
                break;
            case 5001:
                sdkError = GPCException.exception("240203", "20").underlyingException(internalError);
                break;
            default:
                sdkError = GPCException.exception("240201", "10").underlyingException(internalError);
                break;
        }
        return sdkError;
    }

    /**
     * Setup the manager
     *
     * @param gameId
     * @param userId
     */
    public GPCPromotionService(String gameId, String userId) {
        // The adid and device identifier fields stay null until initialize runs.
        this.gameId = gameId;
        this.userId = userId;
    }

    /**
     * Initialize the Manager and get Advertising ID
     */
    public void initialize(Context context, GPCInitializationListener listener) {
        this.context = context;

        try {
            // Any failure reading ANDROID_ID leaves an empty string, so buildUrl still has a value
            // to hash instead of failing.
            this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            androidId = "";
            LogUtils.w(TAG, "Failed to get androidId");
            LogUtils.e(TAG, "", ex);
        }
        String macAddr = DeviceUtil.getLocalMacAddress(context);
        // Normalizes null or empty to "" so that buildUrl never concatenates the text null into
        // the hashed value.
        macAddress = TextUtils.isEmpty(macAddr) ? "" : macAddr;
        String imeiStr = DeviceUtil.getImei(context);
        imei = TextUtils.isEmpty(imeiStr) ? "" : imeiStr;

        // Receives the ADID outcome from the task below. Message 0 carries the ID in obj and
        // reports success, message 1 reports 240402 with detail 1110, and any other value reports
        // 240401 with detail 1111.
        final Handler handler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        // Stored before the listener runs, so requests issued from inside
                        // onInitializeFinished already see the ADID.
                        adid = (String) msg.obj;
                        listener.onInitializeFinished(GPCException.noneException(), GPCPromotionService.this);
                        break;
                    }
                    case 1: {
                        listener.onInitializeFinished(GPCExceptionUtils.instantiatedException(
                                "240402",
                                "10",
                                1110),
                                GPCPromotionService.this);
                        break;
                    }
                    default: {
                        listener.onInitializeFinished(GPCExceptionUtils.instantiatedException("240401", "10", 1111),
                                GPCPromotionService.this);
                        break;
                    }
                }
            }
        };
        // The ADID lookup runs inside SDKTask and posts its result to the handler instead of
        // calling the listener directly, so the callback arrives on the handler's thread. Any
        // exception from getADID is turned into message 1.
        new SDKTask().excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Void>() {
            @Override
            public Void run() throws Exception {
                try {
                    String adID = GPCIdsManager
                            .sharedInstance()
                            .getADID();

                    // A null ADID is still sent as success, and buildUrl then writes the text null
                    // into the adid parameter.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = adID;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    handler.sendEmptyMessage(1);
                }
                return null;
            }
        }, null);
    }

    /**
     * Load the showcase information
     *
     * @param listener The listener to process this request.
     */
    public void loadShowcase(final GPCShowcaseLoadingListener listener) {
        // Requests the fetch-promotion action with no extra parameters. The callback separates
        // three failure kinds: transport errors mapped by toLoadError, a nonzero error field in
        // the JSON reply, and a reply that cannot be parsed.
        new LegacyServiceClient()
                .getRequest(buildUrl("fetch-promotion"), null, new GPCDefaultRequestHeaders(),
                        new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(GPCException error, Integer statusCode, String body) {

                        // Process the error (if there is any)
                        if (error.isOccurred()) {

                            // The showcase is null whenever an error is reported.
                            listener.onShowcaseLoaded(toLoadError(error), null);
                            return;
                        }

                        // Fetch message body
                        try {
                            // The body must be a JSON object with an integer error field; a
                            // missing field or a non-JSON body throws JSONException and ends in
                            // the catch block below.
                            JSONObject jsonObject = new JSONObject(body);
                            // error is 0, so no error occured
                            int errorCode = jsonObject.getInt("error");
                            if (errorCode != 0) {
                                if (errorCode != 30001) {
                                    String.valueOf(errorCode);
                                }

                                // The server's own code is passed through as the numeric detail.
                                // For example, a reply with error 30001 yields 240101/10 carrying
                                // 30001, and the raw body is logged.
                                GPCException sdkError = GPCExceptionUtils.instantiatedException(
                                        "240101",
                                        "10",
                                        errorCode);
                                LogUtils.w(TAG, body);
                                listener.onShowcaseLoaded(sdkError, null);
                                return;
                            }
                            // Every key read below is required under result: points, point_name,
                            // id, title, content, img, target_app_sign and click_url. If any one
                            // is absent or has the wrong type, the call ends with 240103 instead
                            // of delivering a partial showcase.
                            JSONObject showCaseObject = jsonObject.getJSONObject("result");
                            // get reward bean
                            GPCPromotionReward reward = new GPCPromotionReward();
                            reward.setPointsAwarded(showCaseObject.getInt("points"));
                            reward.setRewardName(showCaseObject.getString("point_name"));

                            // get showcase bean
                            GPCShowcase showcase = new GPCShowcase();
                            showcase.setId(showCaseObject.getInt("id"));
                            showcase.setTitle(showCaseObject.getString("title"));
                            showcase.setContent(showCaseObject.getString("content"));
                            showcase.setBannerImageURL(showCaseObject.getString("img"));
                            showcase.setReward(reward);
                            showcase.setTargetApp(showCaseObject.getString("target_app_sign"));
                            showcase.setTargetURL(showCaseObject.getString("click_url"));

                            listener.onShowcaseLoaded(GPCException.noneException(), showcase);
                        } catch (JSONException e) {
                            //wrong response parameter
                            LogUtils.e(TAG, "", e);
                            // Detail 10001 marks a reply that could not be parsed, distinct from
                            // the server codes passed through above.
                            GPCException sdkError = GPCExceptionUtils.instantiatedException(
                                    "240103",
                                    "20",
                                    10001);
                            listener.onShowcaseLoaded(sdkError, null);
                        }

                    }
                });
    }

    /**
     * Dismiss the showcase
     *
     * @param showcase The showcase to be dismissed.
     * @param listener The listener to process this request.
     */
    public void onDismiss(GPCShowcase showcase, final GPCShowcaseOperationListener listener) {
        // The showcase must be non-null, because its numeric ID is the only parameter of the close
        // request.
        HashMap<String, String> paramesMap = new HashMap<String, String>();
        paramesMap.put("id", String.valueOf(showcase.getId()));

        new LegacyServiceClient()
                .getRequest(buildUrl("close"), paramesMap, new GPCDefaultRequestHeaders(),
                        new ILegacyServiceClient.GeneralRequestListener() {
                            @Override
                            public void onGeneralRequestFinished(GPCException error, Integer statusCode, String body) {
                                // The listener may be null; the request is still sent, and no
                                // outcome is reported.
                                if (error.isOccurred()) {
                                    if (listener != null) {
                                        listener.onFinished(toDismissError(error));
                                    }
                                    return;
                                }

                                try {
                                    JSONObject jsonObject = new JSONObject(body);
                                    // get the error information
                                    int errorCode = jsonObject.getInt("error");
                                    // Unlike loadShowcase, the server's nonzero code is not passed
                                    // through; any rejection becomes 240201/10 with the fixed
                                    // detail 10002.
                                    if (errorCode != 0) {
                                        if (listener != null) {
                                            GPCException sdkError = GPCExceptionUtils.instantiatedException(
                                                    "240201",
                                                    "10",
                                                    10002);
                                            listener.onFinished(sdkError);
                                            return;
                                        }
                                    } else {
                                        // has closed
                                        if (listener != null) {
                                            listener.onFinished(GPCException.noneException());
                                            return;
                                        }
                                    }
                                } catch (JSONException e) {
                                    //Error occuring when resolving the errcode from server
                                    LogUtils.e(TAG, "", e);
                                    // Parse failures use 240203 with detail 10001, the same code
                                    // that toDismissError gives transport codes 5000 and 5001.
                                    if (listener != null) {
                                        GPCException sdkError = GPCExceptionUtils.instantiatedException(
                                                "240203",
                                                "20",
                                                10001);
                                        listener.onFinished(sdkError);
                                    }
                                }

                            }
                        });
    }

    /**
     * Ignore the showcase forever
     *
     * @param showcase The showcase to be dismissed forever.
     * @param listener The listener to process this request.
     */
    public void onDismissForever(GPCShowcase showcase, final GPCShowcaseOperationListener listener) {
        // Mirrors onDismiss with the ignore action and the 2403xx codes that toIgnoreError also
        // produces.
        HashMap<String, String> paramesMap = new HashMap<String, String>();
        paramesMap.put("id", String.valueOf(showcase.getId()));
        new LegacyServiceClient()
                .getRequest(buildUrl("ignore"), paramesMap, new GPCDefaultRequestHeaders(),
                        new ILegacyServiceClient.GeneralRequestListener() {
                            @Override
                            public void onGeneralRequestFinished(GPCException error, Integer statusCode, String body) {
                                if (error.isOccurred()) {
                                    if (listener != null) {
                                        listener.onFinished(toIgnoreError(error));
                                    }
                                    return;
                                }

                                try {
                                    JSONObject jsonObject = new JSONObject(body);
                                    // get the error information
                                    int errorCode = jsonObject.getInt("error");
                                    // Any nonzero server code becomes 240301/10 with the fixed
                                    // detail 10002.
                                    if (errorCode != 0) {
                                        if (listener != null) {
                                            GPCException sdkError = GPCExceptionUtils.instantiatedException(
                                                    "240301",
                                                    "10",
                                                    10002);
                                            listener.onFinished(sdkError);
                                            return;
                                        }
                                    } else {
                                        // has ignored
                                        if (listener != null) {
                                            listener.onFinished(GPCException.noneException());
                                            return;
                                        }
                                    }
                                } catch (JSONException e) {
                                    //Error occuring when resolving the errcode from server
                                    LogUtils.e(TAG, "", e);
                                    // Parse failures give 240303/20 with detail 10001.
                                    if (listener != null) {
                                        GPCException sdkError = GPCExceptionUtils.instantiatedException(
                                                "240303",
                                                "20",
                                                10001);
                                        listener.onFinished(sdkError);
                                    }
                                }

                            }
                        });

    }

    /**
     * Builds the GET URL for an action from the game, user and advertising IDs plus salted MD5
     * hashes of the device identifiers. Any exception, including a failed configuration lookup, is
     * logged and yields null.
     */
    public final String buildUrl(String action) {
        try {
            MD5 md5 = new MD5();
            // Values are joined without URL encoding, so the game and user IDs must not contain
            // characters such as & or =. Each device identifier gets the same suffix appended
            // before hashing.
            String phoneInfo = "gid="+gameId+"&uid="+userId+"&adid="+adid+"&action="+action+
                    "&pcfm="+md5.getMD5ofStr(macAddress+"JkgpcGames")+
                    "&pcfi="+md5.getMD5ofStr(imei+"JkgpcGames")+
                    "&apc="+md5.getMD5ofStr(androidId+"JkgpcGames")+
                    "&platform=android";
            // The base URL comes from the app-promotion entry of the local configuration, with the
            // fixed client-api path appended. Locale.US keeps the formatting independent of the
            // device locale.
            String urlPrefix = ModulesManager.getLocalConfigManager().getGeneralUrl("app-promotion").URL();
            return (String.format(Locale.US,
                    "%s?%s",
                    urlPrefix + "/app-install/client-api.php",
                    phoneInfo));
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        // Reached only after an exception; the request methods pass the result straight to the
        // client.
        return null;
    }

}
