package com.garbelix.sdk.service.request.client;

import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.service.interceptors.GPCStringContentCacheInterceptor;
import com.garbelix.sdk.service.interceptors.HTTPInterceptor;
import com.garbelix.sdk.service.network.NetworkExcutor;
import com.garbelix.sdk.service.network.http.HTTPEngine;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.LegacyServiceClient;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * IServiceClient over HTTP. With a cache, the last good answer of each request is kept and used
 * when the network fails.
 */
public class ServiceClient implements IServiceClient {
    private static final String TAG = "ServiceClient";
    private final boolean cached;

    public ServiceClient(boolean cached) {
        this.cached = cached;
    }

    @Override
    public void get(String path, Map<String, String> params, Map<String, String> headers, ServiceClientResponseListener listener) {
        send("GET", path, params, headers, listener);
    }

    @Override
    public void post(String path, Map<String, String> params, Map<String, String> headers, ServiceClientResponseListener listener) {
        send("POST", path, params, headers, listener);
    }

    private void send(String method, String path, Map<String, String> params, Map<String, String> headers,
                      final ServiceClientResponseListener listener) {
        final HTTPRequest request = new HTTPRequest();
        request.method = method;
        request.url = LegacyServiceClient.resolve(path);
        if (params != null) {
            (method.equals("POST") ? request.form : request.query).putAll(params);
        }
        request.headers.putAll(new GPCDefaultRequestHeaders().getHeaders());
        if (headers != null) {
            request.headers.putAll(headers);
        }
        final List<HTTPInterceptor> interceptors;
        if (cached) {
            request.headers.putAll(GPCStringContentCacheInterceptor.HEADERS);
            interceptors = Collections.<HTTPInterceptor>singletonList(new GPCStringContentCacheInterceptor());
        } else {
            interceptors = null;
        }
        NetworkExcutor.execute(new Runnable() {
            @Override
            public void run() {
                HTTPResponse response = HTTPEngine.perform(request, interceptors);
                String body = response.getBody().getString();
                if (response.getCode() == 0 && cached) {
                    String kept = GPCStringContentCacheInterceptor.read(request);
                    if (kept != null) {
                        LogUtils.i(TAG, "network failed, kept answer used: " + request);
                        body = kept;
                        response = new HTTPResponse(200, null, kept, null);
                    }
                }
                if (response.getError().isOccurred()) {
                    listener.onFail(response.getError().getCodeInteger());
                    return;
                }
                try {
                    GPCGeneralResponse general = GPCGeneralResponse.generator(body);
                    JSONObject root = new JSONObject(body);
                    if (general.isSuccess()) {
                        listener.onSuccess(root);
                    } else {
                        listener.onBusinessError(general.getError().getCode(), root.optJSONObject("error"));
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "unreadable answer of " + request, e);
                    listener.onFail(5001);
                }
            }
        });
    }
}
