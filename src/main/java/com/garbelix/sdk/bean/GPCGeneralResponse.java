/*
 * Parses a server answer once and keeps its raw text, its error block and its data as text.
 * isSuccess and createException then turn the error block into the SDK's success or failure form.
 */
package com.garbelix.sdk.bean;

import com.garbelix.sdk.error.GPCException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The general answer of the SDK's servers: {"error": {"code": 0, "message": ""}, "data": ...}.
 */
public class GPCGeneralResponse {
    private final String raw;
    private final Error error;
    private final String data;

    private GPCGeneralResponse(String raw, Error error, String data) {
        this.raw = raw;
        this.error = error;
        this.data = data;
    }

    /**
     * Throws JSONException only when raw is not a JSON object; a missing error block leaves error
     * null, so getError can return null.
     */
    public static GPCGeneralResponse generator(String raw) throws JSONException {
        JSONObject root = new JSONObject(raw);
        JSONObject error = root.optJSONObject("error");
        // optInt gives 0 when "code" is absent, so an error block without a code counts as
        // success.
        Error e = error == null ? null : new Error(error.optInt("code"), error.optString("message"));
        Object data = root.opt("data");
        // A missing or JSON-null "data" becomes ""; an object such as {"a":1} is kept as its JSON
        // text.
        return new GPCGeneralResponse(raw, e, data == null || data == JSONObject.NULL ? "" : data.toString());
    }

    /** error.code is 0 (or there is no error). */
    public boolean isSuccess() {
        return error == null || error.getCode() == 0;
    }

    public Error getError() {
        return error;
    }

    /** "data" as JSON text. */
    public String getData() {
        return data;
    }

    public String getRaw() {
        return raw;
    }

    /** The server's error code as an exception. */
    public GPCException createException() {
        // For an error code of 1001 this yields code "1001" with category "10"; the server's
        // message is not carried over.
        return isSuccess() ? GPCException.noneException() : GPCException.exception(String.valueOf(error.getCode()), "10");
    }

    public static class Error {
        private final int code;
        private final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
