package com.garbelix.sdk.service.request.cgi;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;

import java.util.HashMap;
import java.util.Map;

/**
 * A call to one of the SDK's servers, sent by GPCSDKServiceCall. Its builders name the server.
 */
public class GPCServiceRequest {

    public enum RequestMethod {
        GET, POST
    }

    public interface GPCServiceRequestFinishListener {
        /** exception: none on an HTTP 2xx answer, else a transport code (4000/6000/5000). */
        void onFinished(GPCException exception, String response, ResponseExtraData extraData);
    }

    /** The HTTP status and headers of the answer. */
    public static class ResponseExtraData {
        public final int httpCode;
        public final HTTPResponseLowerCaseHeaders headers;

        public ResponseExtraData(int httpCode, HTTPResponseLowerCaseHeaders headers) {
            this.httpCode = httpCode;
            this.headers = headers;
        }
    }

    public final String url;
    public final String path;
    public final RequestMethod method;
    public final Map<String, String> heads;
    public final Map<String, String> parameters;
    /** Sent as a JSON object when set. */
    public final Map<String, String> body;
    public final GPCServiceRequestFinishListener listener;

    GPCServiceRequest(Builder builder) {
        this.url = builder.baseUrl() + builder.path;
        this.path = builder.path;
        this.method = builder.method;
        this.heads = builder.heads;
        this.parameters = builder.parameters;
        this.body = builder.body;
        this.listener = builder.listener;
    }

    public abstract static class Builder {
        final String path;
        RequestMethod method = RequestMethod.GET;
        Map<String, String> heads = new HashMap<>();
        Map<String, String> parameters = new HashMap<>();
        Map<String, String> body;
        GPCServiceRequestFinishListener listener;

        protected Builder(String path) {
            this.path = path;
        }

        /** The server's base URL. */
        protected abstract String baseUrl();

        public Builder heads(Map<String, String> heads) {
            this.heads = heads == null ? new HashMap<String, String>() : heads;
            return this;
        }

        public Builder parameters(Map<String, String> parameters) {
            this.parameters = parameters == null ? new HashMap<String, String>() : parameters;
            return this;
        }

        public Builder body(Map<String, String> body) {
            this.body = body;
            return this;
        }

        public Builder method(RequestMethod method) {
            this.method = method;
            return this;
        }

        public Builder requestFinishListener(GPCServiceRequestFinishListener listener) {
            this.listener = listener;
            return this;
        }

        public GPCServiceRequest build() {
            return new GPCServiceRequest(this);
        }
    }
}
