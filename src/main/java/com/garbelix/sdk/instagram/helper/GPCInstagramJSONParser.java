package com.garbelix.sdk.instagram.helper;

import com.garbelix.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCInstagramJSONParser {

    public static String cachedJson = "";
    public final static String logTag = "JSONParser";
    public static JSONObject cachedJsonObject = null;

    public GPCInstagramJSONParser() {

    }

    /**
     * Returns null when the request, the read or the parse fails, because an empty or partial body
     * makes the JSONObject constructor throw.
     */
    public JSONObject getJSONFromUrlByGet(String urlString)
    {
        String json = "";
        InputStream responseStream = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.connect();
            // The response is kept in a local variable for this call only. If the connection
            // fails, the stream stays null, the read below fails, and that failure
            // is only logged.
            responseStream = urlConnection.getInputStream();
        } catch (Exception e) {
            LogUtils.e(logTag,"",e);
        }

        try {
            // The body is read as UTF-8, the charset asked for. The buffer size is only 8 chars.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    responseStream, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so a newline is added back after each line. The
                // body therefore always ends with "\n" when non-empty.
                sb.append(line + "\n");
            }
            responseStream.close();
            json = sb.toString();
            LogUtils.i(logTag,"tmpJson:"+json);
        } catch (Exception e) {
            LogUtils.e(logTag, "Error converting result " + e.toString());
        }

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            LogUtils.e(logTag, "Error parsing data " + e.toString());
        }
        return jsonObj;
    }


}
