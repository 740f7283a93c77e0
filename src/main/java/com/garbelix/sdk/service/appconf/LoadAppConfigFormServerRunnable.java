/*
 * Issues one GET of the url through the legacy client, with a timeout of 10000 and default
 * headers. A transport error goes to onAppConfigLoadFail unchanged, and a body that is not a JSON
 * object fails with code 5001. Otherwise the listener gets a GPCAppConfData of the body, stamped
 * with the server's Date header in seconds, and the local time of the answer in ms.
 */
package com.garbelix.sdk.service.appconf;

import android.content.Context;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Loads one app config from a server: the body is the config (a JSON object), the server time is
 * the answer's Date header.
 */
public class LoadAppConfigFormServerRunnable {
    private static final String TAG = "LoadAppConfigFormServer";
    private final ILegacyServiceClient client;
    private final String url;

    /**
     * Exactly one of the two callbacks is called per start.
     */
    public interface AppConfigLoadFromServerListener {
        void onAppConfigLoadSuccess(GPCAppConfData confData, long responseTimestamp);

        void onAppConfigLoadFail(GPCException exception);
    }

    public LoadAppConfigFormServerRunnable(ILegacyServiceClient client, String url, Context context) {
        this.client = client;
        this.url = url;
    }

    public void start(final AppConfigLoadFromServerListener listener) {
        client.getRequest(url, null, 10000, new GPCDefaultRequestHeaders(), new ILegacyServiceClient.HeadersRequestListener() {
            @Override
            public void onHeadersRequestFinished(GPCException exception, HTTPResponseLowerCaseHeaders headers, String body) {
                if (exception.isOccurred()) {
                    listener.onAppConfigLoadFail(exception);
                    return;
                }
                try {
                    // Parsed only to check the body is a JSON object; the raw body is what gets
                    // kept.
                    new JSONObject(body);
                } catch (Exception e) {
                    LogUtils.e(TAG, "not a config: " + url);
                    listener.onAppConfigLoadFail(GPCException.exception("5001", "20"));
                    return;
                }
                // now serves both as the fallback server time and as responseTimestamp, so the two
                // agree when the header is absent.
                long now = System.currentTimeMillis();
                // Headers are looked up by the lower-case name. serverTime returns ms, and the
                // division turns it into seconds: with no header and now = 1500, the config's time
                // is 1500 / 1000 = 1.
                listener.onAppConfigLoadSuccess(new GPCAppConfData(body, serverTime(headers.get("date"), now) / 1000L), now);
            }
        });
    }

    /** The Date header in ms, or fallback when it is missing or unreadable. */
    static long serverTime(String date, long fallback) {
        // A missing header is not an error; the local time stands in.
        if (date == null) {
            return fallback;
        }
        try {
            // English day and month names are expected, so Locale.US keeps parsing from depending
            // on the device's locale; a new formatter per call shares no state between threads.
            Date parsed = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(date);
            return parsed == null ? fallback : parsed.getTime();
        } catch (Exception e) {
            // Any parse failure falls back, so an odd Date header never fails the load.
            return fallback;
        }
    }
}
