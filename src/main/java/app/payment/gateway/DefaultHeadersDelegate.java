/*
 * Builds the extra HTTP headers sent with gateway requests. An advertising id, a UIID and a guest
 * device id are gathered into a map and flattened into one "x-gpc-device" value. That value is
 * then merged with the cache interceptor's shared header map, whose entries win on a key clash
 * because they are added last.
 */
package app.payment.gateway;

import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.service.interceptors.GPCStringContentCacheInterceptor;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

public class DefaultHeadersDelegate implements HTTPRequestHeadersDelegate {
    public static final String TAG = "GPCDeviceInfoHeaderDelegate";

    @Override
    public HashMap<String, String> getHeaders() {

        HashMap<String, String> deviceInfoHeaders = new HashMap<>();
        String adId = GPCIdsManager.sharedInstance().getADID();

        LogUtils.d(TAG, "gid:" + adId);

        deviceInfoHeaders.put("adid", adId);
        deviceInfoHeaders.put("UIID", GPCIdsManager.sharedInstance().getUIID());
        deviceInfoHeaders.put("UDID", ModulesManager.dataCenterModule().getGuestDeviceId());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-gpc-device", encodeDeviceInfo(deviceInfoHeaders));

        headers.putAll(GPCStringContentCacheInterceptor.HEADERS);

        return headers;
    }

    public final String encodeDeviceInfo(HashMap<String, String> deviceInfo) {
        // The result starts with "OS=Android" and adds "&key=value" per entry in HashMap iteration
        // order, which is unspecified; values are not escaped and a null value becomes the text
        // "null", so {adid=a1} yields "OS=Android&adid=a1".
        String headerDeviceInfo = "OS=Android";
        for (String key : deviceInfo.keySet()) {
            headerDeviceInfo = headerDeviceInfo + "&" + key + "=" + deviceInfo.get(key);
        }
        return headerDeviceInfo;
    }
}
