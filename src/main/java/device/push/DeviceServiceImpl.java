/*
 * Sends three push-device requests as POSTs through one shared legacy service client: marking a
 * message's opened state, registering a device and unregistering it. Each outcome reaches the
 * caller's listener as a GPCException, and a "none" exception means success. markMessage decides
 * success by parsing the response body itself. registerDevice and unregisterDevice hand the
 * client's result to ResponseHandler, which sorts error codes into client, server and other
 * failures. Each caller then wraps the original exception under its own fixed code pair.
 */
package device.push;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.push.service.DeviceRegistrationListener;
import com.garbelix.sdk.push.service.DeviceService;
import com.garbelix.sdk.push.service.DeviceUnregistrationListener;
import com.garbelix.sdk.push.service.MessageMarkingListener;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Implementation of DeviceService.
 */
public class DeviceServiceImpl implements DeviceService  {
    /**
     * Log tag for this class's debug lines; the error logs in the catch blocks use empty tag and
     * message strings instead.
     */
    public static final String TAG = "DeviceServiceAGImpl";

    /**
     * Taken from the module service factory when the instance is built. It is public and not
     * final, so other code can replace it, and all three requests are sent through whatever it
     * holds at call time.
     */
    public ILegacyServiceClient client = ModulesManager.serviceFactory().getService();

    @Override
    public void markMessage(String messageId, String opened, final MessageMarkingListener listener) {

        LogUtils.d(TAG, String.format("Mark state of message %s with %s", messageId, opened));
        HashMap<String, String> params = new HashMap<>();
        params.put("qid", messageId);
        params.put("q_status", opened);

        client.postRequest("/common/push/set_msg_opened",
                params,
                new GPCDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(GPCException exception,
                                                         Integer statusCode,
                                                         String response) {

                        // The callback's exception and status code are not read; only the parsed
                        // body decides the outcome. Because the listener calls sit inside the try,
                        // a listener that throws is called a second time, with the catch block's
                        // failure exception.
                        try {
                            LogUtils.d(TAG, "responseString: " + response);
                            // Any throw from parsing, from the response accessors or from the
                            // listener lands in the catch below and is reported as the
                            // 211202/20/301 failure.
                            GPCGeneralResponse gpcResponse = GPCGeneralResponse.generator(response);
                            if (gpcResponse.isSuccess()) {
                                listener.onMessageMarkingFinished(GPCException.noneException());
                            } else {
                                // The server's own error code is carried as the third argument, so
                                // callers can tell server-side rejection reasons apart from the
                                // parse failure below.
                                listener.onMessageMarkingFinished(GPCExceptionUtils.instantiatedException(
                                        "211203",
                                        "10",
                                        gpcResponse.getError().getCode()));
                            }

                        } catch (Exception e) {
                            LogUtils.e("", "", e);
                            listener.onMessageMarkingFinished(GPCExceptionUtils.instantiatedException("211202",
                                    "20",
                                    301));
                        }
                    }
                });


    }

    /**
     * Builds the registration form from the arguments plus device facts read at call time:
     * timezone offset, country, language, serial, model, manufacturer, OS version, SIM operator
     * code, network operator name and notification state. userId is sent twice, as "user_id" and
     * "nickname". gId is sent as "g_id" exactly as passed.
     */
    @Override
    public void registerDevice(Context context,
                               String gId,
                               String type,
                               final String regId,
                               String oldRegId,
                               String userId,
                               String adId,
                               final DeviceRegistrationListener listener) {



        HashMap<String, String> params = new HashMap<>();
        params.put("d_type", type);
        params.put("user_id", userId);
        LogUtils.d(TAG, "g_id value: " + gId);
        params.put("g_id", gId);
        LogUtils.d(TAG, "d_regid value: " + regId);
        params.put("d_regid", regId);
        LogUtils.d(TAG, "d_old_regid value: " + oldRegId);
        // TextUtils.isEmpty is true for both null and "", so the "d_old_regid" key is left out
        // entirely rather than sent blank. PushRegistrar passes "" when the old id equals the new
        // one.
        if(!TextUtils.isEmpty(oldRegId)){
            params.put("d_old_regid", oldRegId);
        }
        LogUtils.d(TAG, "tz_timezone value: " + DeviceUtil.getTimeZoneOffset());
        // Concatenating with "" turns whatever getTimeZoneOffset returns into its string form,
        // because the map only holds strings.
        params.put("tz_timezone", DeviceUtil.getTimeZoneOffset() + "");
        LogUtils.d(TAG, "d_country value: " + DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
        // Locale.US makes the uppercasing independent of the device's default locale. Under a
        // Turkish default locale, "i" would otherwise become a dotted capital İ.
        params.put("d_country", DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
        LogUtils.d(TAG, "d_language: " + DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
        params.put("d_language", DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
        LogUtils.d(TAG, "userId value: " + userId);
        params.put("nickname", userId);
        LogUtils.d(TAG, "d_adid value:" + adId);
        params.put("d_adid", adId);

        LogUtils.d(TAG, "d_serial_id: " + DeviceUtil.getDeviceSerial());
        params.put("d_serial_id", DeviceUtil.getDeviceSerial());
        LogUtils.d(TAG, "d_model: " + Build.MODEL);
        params.put("d_model", Build.MODEL);
        LogUtils.d(TAG, "d_manufacturer: " + Build.MANUFACTURER);
        params.put("d_manufacturer", Build.MANUFACTURER);
        LogUtils.d(TAG, "d_os_version: " + Build.VERSION.RELEASE);
        params.put("d_os_version", Build.VERSION.RELEASE);
        // getSystemService can give null on devices without telephony. The resulting
        // NullPointerException is caught by the try blocks below, leaving mcc and operatorName as
        // "".
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String mcc = "";
        try {
                mcc = telephonyManager.getSimOperator();
        }catch (Exception e){
            LogUtils.e("","",e);
        }
        LogUtils.d(TAG, "d_operator_code: " + mcc);
        // An empty string is sent, rather than leaving the key out, whenever the operator code
        // could not be read.
        params.put("d_operator_code", mcc);

        String operatorName = "";

        try {
            operatorName = telephonyManager.getNetworkOperatorName();
        }catch (Exception e){
            LogUtils.e("","",e);
        }

        // The flag is inverted: "0" means notifications are enabled, "1" means they are disabled.
        if (DeviceUtil.isNotificationEnabled(context)){
            params.put("d_push_disabled", "0");
        }else {
            params.put("d_push_disabled", "1");
        }


        LogUtils.d(TAG, "d_operator_name: " + operatorName);
        params.put("d_operator_name", operatorName);

        // ResponseHandler calls exactly one of the four methods below. Each one wraps the client's
        // exception as underlyingException under a distinct code pair, so the listener sees the
        // category in the outer code and the original cause inside. For example, a client error
        // code 5001 reaches the listener as 211003/20.
        client.postRequest("/common/push/register_device",
                params,
                new GPCDefaultRequestHeaders(),
                new ResponseHandler() {
                    @Override
                    public void onSuccess() {
                        listener.onDeviceRegistrationFinished(GPCException.noneException());
                    }

                    @Override
                    public void onFailure(GPCException underlyingException) {
                        listener.onDeviceRegistrationFinished(
                                GPCException.exception(
                                        "211001",
                                        "10")
                                        .underlyingException(underlyingException));
                    }

                    @Override
                    public void onClientError(GPCException underlyingException) {
                        listener.onDeviceRegistrationFinished(
                                GPCException.exception(
                                        "211002",
                                        "32")
                                        .underlyingException(underlyingException));
                    }

                    @Override
                    public void onServerError(GPCException underlyingException) {
                        listener.onDeviceRegistrationFinished(
                                GPCException.exception(
                                        "211003",
                                        "20")
                                        .underlyingException(underlyingException));
                    }
                });
    }

    @Override
    public void unregisterDevice(String regId, final DeviceUnregistrationListener listener) {
        HashMap<String, String> params = new HashMap<>();
        // Unlike registerDevice, the game and user ids come from the shared configuration and
        // session singletons at call time rather than from arguments. A null current session makes
        // this line throw before any request is sent.
        params.put("g_id", GPCConfigurationManager.sharedInstance().configuration().getGameId());
        params.put("d_regid", regId);
        params.put("user_id", GPCSessionManager.sharedInstance().currentSession().getUserId());

        client.postRequest("/common/push/unregister_device",
                params,
                new GPCDefaultRequestHeaders(),
                new ResponseHandler() {
                    @Override
                    public void onSuccess() {
                        listener.onDeviceUnregistrationFinished(GPCException.noneException());
                    }

                    @Override
                    public void onFailure(GPCException underlyingException) {
                        listener.onDeviceUnregistrationFinished(
                                GPCException.exception(
                                        "211101",
                                        "10")
                                .underlyingException(underlyingException));
                    }

                    @Override
                    public void onClientError(GPCException underlyingException) {
                        listener.onDeviceUnregistrationFinished(
                                GPCException.exception(
                                        "211102",
                                        "32")
                                .underlyingException(underlyingException));
                    }

                    @Override
                    public void onServerError(GPCException underlyingException) {
                        listener.onDeviceUnregistrationFinished(
                                GPCException.exception(
                                        "211103",
                                        "20")
                                .underlyingException(underlyingException));
                    }
                });
    }

    /**
     * Turns the client's single callback into four outcome methods, and exactly one of them runs
     * per finished request. The status code and response body are not read; only the exception
     * decides. It is a non-static inner class, so each instance also holds a reference to the
     * enclosing DeviceServiceImpl.
     */
    public abstract class ResponseHandler implements ILegacyServiceClient.GeneralRequestListener {

        @Override
        public void onGeneralRequestFinished(GPCException exception, Integer statusCode,
                                             String response) {
            // The exception argument must be non-null; success is signalled by an exception object
            // whose isOccurred() is false, not by null.
            if (exception.isOccurred()) {
                switch (exception.getCodeInteger()) {
                    // client-side rejections
                    case 4000:
                    case 6000:
                        onClientError(exception);
                        break;
                    // server-side rejections
                    case 5000:
                    case 5001:
                        onServerError(exception);
                        break;
                    // Any other code, including unlisted 4xxx or 5xxx values, falls through to the
                    // generic failure path.
                    default:
                        onFailure(exception);
                }
            } else {
                onSuccess();
            }
        }

        public abstract void onSuccess();

        public abstract void onFailure(GPCException underlyingException);

        public abstract void onClientError(GPCException underlyingException);

        public abstract void onServerError(GPCException underlyingException);
    }
}
