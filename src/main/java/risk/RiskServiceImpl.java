/*
 * Asks the server for the caller's current region and reports it through an
 * OnCurrentRegionListener. Both getCurrentRegion overloads send the same GET with the game id as
 * the only query parameter and fresh default headers, and both hand the response to one listener
 * adapter. The adapter turns a transport failure, a nonzero error code in the body or an
 * unreadable body into an exception with a null region; otherwise it passes the region string with
 * no exception. Each response reaches the listener exactly once.
 */
package risk;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.risk.service.OnCurrentRegionListener;
import com.garbelix.sdk.risk.service.RiskService;
import com.garbelix.sdk.service.network.http.HTTPRetryStrategy;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * RiskService over the SDK's service client: GET /risk/region/current answers
 * {"error":{"code"},"data":{"region"}}.
 */
public class RiskServiceImpl implements RiskService {
    public static final String TAG = "RiskServiceImpl";

    @Override
    public void getCurrentRegion(OnCurrentRegionListener listener) {
        // Timeouts and retries are left to the service client's defaults.
        ModulesManager.serviceFactory().getService().getRequest("/risk/region/current", parameters(),
                new GPCDefaultRequestHeaders(), toRequestListener(listener));
    }

    @Override
    public void getCurrentRegion(int connectTimeout, int readTimeout, OnCurrentRegionListener listener) {
        // The caller's timeouts are used, and HTTPRetryStrategy.CLOSE replaces the client's
        // default retry strategy.
        ModulesManager.serviceFactory().getService().getRequest("/risk/region/current", parameters(),
                connectTimeout, readTimeout, HTTPRetryStrategy.CLOSE, new GPCDefaultRequestHeaders(), toRequestListener(listener));
    }

    private HashMap<String, String> parameters() {
        HashMap<String, String> parameters = new HashMap<>();
        // The game id is read from the configuration on every request, so the configuration must
        // be set before either overload is called.
        parameters.put("game_id", GPCConfigurationManager.sharedInstance().configuration().getGameId());
        return parameters;
    }

    private ILegacyServiceClient.GeneralRequestListener toRequestListener(final OnCurrentRegionListener listener) {
        return new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(GPCException exception, Integer responseCode, String body) {
                // A failed request is passed on as it is, and the body is not parsed.
                if (exception.isOccurred()) {
                    listener.onComplete(exception, null);
                    return;
                }
                try {
                    JSONObject root = new JSONObject(body);
                    int code = root.getJSONObject("error").getInt("code");
                    if (code != 0) {
                        // A server-side error becomes an exception whose code is the number as
                        // text, e.g. {"error":{"code":3}} gives "3" and a null region.
                        listener.onComplete(GPCException.exception(code + ""), null);
                        return;
                    }
                    listener.onComplete(GPCException.noneException(), root.getJSONObject("data").getString("region"));
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    // Any parse failure, such as a malformed body or a missing "error", "data" or
                    // "region" key, ends here as code 5001 with a null region.
                    listener.onComplete(GPCException.exception("5001"), null);
                }
            }
        };
    }
}
