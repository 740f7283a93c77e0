package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Facebook SDK's Graph API request (a social service not rebuilt here): it sends
 * the path and parameters, with the access token, over HTTP to FacebookSdk.getGraphBaseUrl() and
 * hands the answer to the callback on the main thread. An answer holding "error" is a Graph error.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject body = response.getJSONObject();
                callback.onCompleted(body == null ? null : body.optJSONArray("data"), response);
            }
        });
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = executeAndWait();
                if (callback != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(response);
                        }
                    });
                }
            }
        }, "GraphRequest " + graphPath).start();
    }

    public GraphResponse executeAndWait() {
        HttpURLConnection connection = null;
        try {
            String query = query();
            String base = FacebookSdk.getGraphBaseUrl() + "/" + (graphPath.startsWith("/") ? graphPath.substring(1) : graphPath);
            boolean get = httpMethod == HttpMethod.GET;
            connection = (HttpURLConnection) new URL(get && !query.isEmpty() ? base + "?" + query : base).openConnection();
            connection.setRequestMethod(httpMethod.name());
            if (!get) {
                connection.setDoOutput(true);
                // The Facebook SDK sends POST bodies as multipart form data, whereas this stub
                // sends a URL-encoded form.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String raw = read(in);
            JSONObject body = raw.isEmpty() ? null : new JSONObject(raw);
            JSONObject err = body == null ? null : body.optJSONObject("error");
            if (err != null || status >= 400) {
                FacebookRequestError error = err == null
                        ? new FacebookRequestError(status, -1, null, "HTTP " + status)
                        : new FacebookRequestError(status, err.optInt("code", -1), err.optString("type", null), err.optString("message", null));
                return new GraphResponse(connection, raw, null, error);
            }
            return new GraphResponse(connection, raw, body, null);
        } catch (Exception e) {
            return new GraphResponse(connection, null, null, new FacebookRequestError(-1, -1, e.getClass().getSimpleName(), String.valueOf(e.getMessage())));
        }
    }

    private String query() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            if (value != null) {
                append(sb, key, String.valueOf(value));
            }
        }
        if (accessToken != null) {
            append(sb, "access_token", accessToken.getToken());
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) throws IOException {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = input.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        }
    }
}
