package com.garbelix.sdk.service.request.general;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.interceptors.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.HTTPRetryStrategy;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;

import java.io.File;
import java.util.Map;

/**
 * The SDK's HTTP client for its services. A URL that doesn't start with "http" is a path on the
 * API gateway named in the local config. Listeners are called on a network thread; the
 * exception is the none exception on success, else a transport code (4000 no connection, 6000
 * timeout, 5000 HTTP status outside 2xx, 5001 unreadable answer).
 */
public interface ILegacyServiceClient {

    void addHTTPInterceptor(HTTPInterceptor interceptor);

    void getRequest(String url, Map<String, String> params, HTTPRequestHeadersDelegate headers, GeneralRequestListener listener);

    void getRequest(String url, Map<String, String> params, int connectTimeout, int readTimeout, HTTPRetryStrategy retryStrategy,
                    HTTPRequestHeadersDelegate headers, GeneralRequestListener listener);

    void getRequest(String url, Map<String, String> params, int timeout, HTTPRequestHeadersDelegate headers, HeadersRequestListener listener);

    /** Sends If-None-Match with etag; an unchanged source (304) is reported with isSourceUpdate false. */
    void getRequest(String url, Map<String, String> params, String etag, HTTPRequestHeadersDelegate headers, GetRequestWithETagListener listener);

    /** First hands the kept answer of the same request (if any) to onCacheData, then asks the server. */
    void getRequestWithCache(String url, Map<String, String> params, int connectTimeout, int readTimeout, HTTPRetryStrategy retryStrategy,
                             HTTPRequestHeadersDelegate headers, GeneralCacheRequestListener listener);

    /** params go in the body as a form. */
    void postRequest(String url, Map<String, String> params, HTTPRequestHeadersDelegate headers, GeneralRequestListener listener);

    /** params go in the query, form in the body. */
    void postRequest(String url, Map<String, String> params, Map<String, String> form, int connectTimeout, int readTimeout,
                     HTTPRequestHeadersDelegate headers, GeneralRequestListener listener);

    /** A multipart form with the params and the files. */
    void postRequest(String url, Map<String, String> params, Map<String, File> files, int timeout,
                     HTTPRequestHeadersDelegate headers, GeneralRequestListener listener);

    /** Uploads the file at sourcePath as "file", with "path" = destPath and "type" = fileType. */
    void postFile(String url, String sourcePath, String destPath, String fileType, Map<String, String> params,
                  Map<String, String> form, HTTPRequestHeadersDelegate headers, FilePostListener listener);

    interface GeneralRequestListener {
        void onGeneralRequestFinished(GPCException exception, Integer responseCode, String responseBody);
    }

    interface GeneralCacheRequestListener {
        void onCacheData(GPCException exception, String cachedResponse);

        void onGeneralRequestFinished(GPCException exception, Integer responseCode, String responseBody, String usedCachedResponse);
    }

    interface HeadersRequestListener {
        void onHeadersRequestFinished(GPCException exception, HTTPResponseLowerCaseHeaders headers, String body);
    }

    interface GetRequestWithETagListener {
        void onFinished(GPCException exception, boolean isSourceUpdate, String etag, String body);
    }

    interface FilePostListener {
        void onStart();

        void onProgress(long finishedBytes, long totalBytes);

        void onConnectionError(GPCException exception);

        void onRemoteServiceFailure(GPCException exception, HTTPResponse response);

        void onSuccess(HTTPResponse response);
    }
}
