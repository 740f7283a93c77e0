package com.facebook;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/** Stand-in for the Facebook SDK's Graph answer: the connection, the JSON body or the error. */
public class GraphResponse {

    private final HttpURLConnection connection;
    private final String rawResponse;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(HttpURLConnection connection, String rawResponse, JSONObject jsonObject, FacebookRequestError error) {
        this.connection = connection;
        this.rawResponse = rawResponse;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
