package com.garbelix.sdk.service.request.general;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.interceptors.GPCStringContentCacheInterceptor;
import com.garbelix.sdk.service.interceptors.HTTPInterceptor;
import com.garbelix.sdk.service.network.NetworkExcutor;
import com.garbelix.sdk.service.network.http.HTTPEngine;
import com.garbelix.sdk.service.network.http.HTTPRetryStrategy;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.utils.modules.ModulesManager;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LegacyServiceClient implements ILegacyServiceClient {
    private final List<HTTPInterceptor> interceptors = new CopyOnWriteArrayList<>();

    interface ResponseHandler {
        void onResponse(HTTPResponse response);
    }

    @Override
    public void addHTTPInterceptor(HTTPInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    /** A path gets the API gateway's base URL in front. */
    public static String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return ModulesManager.getLocalConfigManager().getApiUrl() + url;
    }

    private HTTPRequest request(String method, String url, Map<String, String> query, HTTPRequestHeadersDelegate headers) {
        HTTPRequest request = new HTTPRequest();
        request.method = method;
        request.url = resolve(url);
        if (query != null) {
            request.query.putAll(query);
        }
        if (headers != null && headers.getHeaders() != null) {
            request.headers.putAll(headers.getHeaders());
        }
        return request;
    }

    private void send(final HTTPRequest request, final ResponseHandler handler) {
        NetworkExcutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.onResponse(HTTPEngine.perform(request, interceptors));
            }
        });
    }

    private void send(HTTPRequest request, final GeneralRequestListener listener) {
        send(request, new ResponseHandler() {
            @Override
            public void onResponse(HTTPResponse response) {
                listener.onGeneralRequestFinished(response.getError(), response.getCode(), response.getBody().getString());
            }
        });
    }

    @Override
    public void getRequest(String url, Map<String, String> params, HTTPRequestHeadersDelegate headers, GeneralRequestListener listener) {
        send(request("GET", url, params, headers), listener);
    }

    @Override
    public void getRequest(String url, Map<String, String> params, int connectTimeout, int readTimeout, HTTPRetryStrategy retryStrategy,
                           HTTPRequestHeadersDelegate headers, GeneralRequestListener listener) {
        HTTPRequest request = request("GET", url, params, headers);
        request.connectTimeout = connectTimeout;
        request.readTimeout = readTimeout;
        request.retryStrategy = retryStrategy;
        send(request, listener);
    }

    @Override
    public void getRequest(String url, Map<String, String> params, int timeout, HTTPRequestHeadersDelegate headers,
                           final HeadersRequestListener listener) {
        HTTPRequest request = request("GET", url, params, headers);
        request.connectTimeout = timeout;
        request.readTimeout = timeout;
        send(request, new ResponseHandler() {
            @Override
            public void onResponse(HTTPResponse response) {
                listener.onHeadersRequestFinished(response.getError(), response.getHeaders(), response.getBody().getString());
            }
        });
    }

    @Override
    public void getRequest(String url, Map<String, String> params, final String etag, HTTPRequestHeadersDelegate headers,
                           final GetRequestWithETagListener listener) {
        HTTPRequest request = request("GET", url, params, headers);
        if (etag != null && !etag.isEmpty()) {
            request.headers.put("If-None-Match", etag);
        }
        send(request, new ResponseHandler() {
            @Override
            public void onResponse(HTTPResponse response) {
                if (response.getCode() == 304) {
                    listener.onFinished(response.getError(), false, etag, "");
                } else {
                    listener.onFinished(response.getError(), response.isSuccess(), response.getHeaders().get("etag"), response.getBody().getString());
                }
            }
        });
    }

    @Override
    public void getRequestWithCache(String url, Map<String, String> params, int connectTimeout, int readTimeout, HTTPRetryStrategy retryStrategy,
                                    HTTPRequestHeadersDelegate headers, final GeneralCacheRequestListener listener) {
        final HTTPRequest request = request("GET", url, params, headers);
        request.connectTimeout = connectTimeout;
        request.readTimeout = readTimeout;
        request.retryStrategy = retryStrategy;
        NetworkExcutor.execute(new Runnable() {
            @Override
            public void run() {
                String cached = ModulesManager.getContext() == null ? null : GPCStringContentCacheInterceptor.read(request);
                if (cached != null) {
                    listener.onCacheData(GPCException.noneException(), cached);
                }
                HTTPResponse response = HTTPEngine.perform(request, interceptors);
                listener.onGeneralRequestFinished(response.getError(), response.getCode(), response.getBody().getString(), cached);
            }
        });
    }

    @Override
    public void postRequest(String url, Map<String, String> params, HTTPRequestHeadersDelegate headers, GeneralRequestListener listener) {
        HTTPRequest request = request("POST", url, null, headers);
        if (params != null) {
            request.form.putAll(params);
        }
        send(request, listener);
    }

    @Override
    public void postRequest(String url, Map<String, String> params, Map<String, String> form, int connectTimeout, int readTimeout,
                            HTTPRequestHeadersDelegate headers, GeneralRequestListener listener) {
        HTTPRequest request = request("POST", url, params, headers);
        if (form != null) {
            request.form.putAll(form);
        }
        request.connectTimeout = connectTimeout;
        request.readTimeout = readTimeout;
        send(request, listener);
    }

    @Override
    public void postRequest(String url, Map<String, String> params, Map<String, File> files, int timeout,
                            HTTPRequestHeadersDelegate headers, GeneralRequestListener listener) {
        HTTPRequest request = request("POST", url, null, headers);
        if (params != null) {
            request.form.putAll(params);
        }
        if (files != null) {
            request.files.putAll(files);
        }
        request.connectTimeout = timeout;
        request.readTimeout = timeout;
        send(request, listener);
    }

    @Override
    public void postFile(String url, String sourcePath, String destPath, String fileType, Map<String, String> params,
                         Map<String, String> form, HTTPRequestHeadersDelegate headers, final FilePostListener listener) {
        HTTPRequest request = request("POST", url, params, headers);
        if (form != null) {
            request.form.putAll(form);
        }
        request.form.put("path", destPath);
        request.form.put("type", fileType);
        final File file = new File(sourcePath.startsWith("file://") ? sourcePath.substring(7) : sourcePath);
        if (!file.isFile()) {
            listener.onConnectionError(GPCException.exception("4001", "20"));
            return;
        }
        request.files.put("file", file);
        listener.onStart();
        send(request, new ResponseHandler() {
            @Override
            public void onResponse(HTTPResponse response) {
                if (response.getCode() == 0) {
                    listener.onConnectionError(response.getError());
                } else if (response.isSuccess()) {
                    listener.onProgress(file.length(), file.length());
                    listener.onSuccess(response);
                } else {
                    listener.onRemoteServiceFailure(response.getError(), response);
                }
            }
        });
    }
}
