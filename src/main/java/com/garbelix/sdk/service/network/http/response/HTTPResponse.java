package com.garbelix.sdk.service.network.http.response;

import com.garbelix.sdk.error.GPCException;

/**
 * The answer to an HTTP request, or the transport error when there is none: 4000 no connection,
 * 6000 timeout, 5000 an HTTP status outside 2xx, 5001 an unreadable answer.
 */
public class HTTPResponse {
    private final int code;
    private final HTTPResponseLowerCaseHeaders headers;
    private final Body body;
    private final GPCException error;

    public HTTPResponse(int code, HTTPResponseLowerCaseHeaders headers, String body, GPCException error) {
        this.code = code;
        this.headers = headers == null ? new HTTPResponseLowerCaseHeaders(null) : headers;
        this.body = new Body(body);
        this.error = error == null ? GPCException.noneException() : error;
    }

    /** The HTTP status, 0 when nothing was received. */
    public int getCode() {
        return code;
    }

    public HTTPResponseLowerCaseHeaders getHeaders() {
        return headers;
    }

    public Body getBody() {
        return body;
    }

    public GPCException getError() {
        return error;
    }

    public boolean isSuccess() {
        return error.isNone();
    }

    public static class Body {
        private final String string;

        Body(String string) {
            this.string = string;
        }

        public String getString() {
            return string;
        }
    }
}
