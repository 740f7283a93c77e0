package com.garbelix.sdk.utils.modules.familyurl;

import android.content.Context;

import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;
import com.garbelix.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's local config: the servers' base URLs and the default policies, read from the JSON
 * file S_CONF_FILE_NAME in the assets:
 * {"api": url, "web": {name: url, "default": url}, "general": {name: url, "default": url}, "dps": [..]}.
 * A name missing from "web"/"general" gets that section's "default" URL followed by "/name".
 */
public class LocalConfigManager {
    private static final String TAG = "LocalConfigManager";
    /**
     * Public and writable: after it changes, the next load reads the new file.
     */
    public static String S_CONF_FILE_NAME = "gpc-sdk-conf.json";

    /**
     * Empty until a load succeeds, so the getters give "" or an empty list rather than failing.
     */
    private JSONObject conf = new JSONObject();
    /**
     * Set only after a good parse, so a failed load is tried again on the next call.
     */
    private String loadedName;

    /** Reads the file named by S_CONF_FILE_NAME (again if the name has changed). */
    public synchronized void load(Context context) {
        if (S_CONF_FILE_NAME.equals(loadedName)) {
            return;
        }
        try (InputStream in = context.getAssets().open(S_CONF_FILE_NAME)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies the whole asset, since its size isn't known up front.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // If this throws, conf and loadedName keep the previous file's values.
            conf = new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
            loadedName = S_CONF_FILE_NAME;
            LogUtils.i(TAG, "loaded " + S_CONF_FILE_NAME);
        } catch (Exception e) {
            LogUtils.e(TAG, "can't read " + S_CONF_FILE_NAME, e);
        }
    }

    /** Base URL of the API gateway, where the services' relative paths go. */
    public String getApiUrl() {
        // "" when the file has no "api" key.
        return conf.optString("api");
    }

    public IURLMatcher getWebUrl(String name) {
        return matcher("web", name);
    }

    public IURLMatcher getGeneralUrl(String name) {
        return matcher("general", name);
    }

    private IURLMatcher matcher(String section, final String name) {
        JSONObject urls = conf.optJSONObject(section);
        final String url;
        if (urls == null) {
            LogUtils.e(TAG, "no " + section + " urls in " + S_CONF_FILE_NAME);
            // The matcher is still returned, never null, with "" as its URL.
            url = "";
        } else if (urls.has(name)) {
            url = urls.optString(name);
        } else {
            // E.g. "default": "B" and name "faq" give "B/faq"; with no "default" key the result is
            // "/faq".
            url = urls.optString("default") + "/" + name;
        }
        // The URL is fixed when the matcher is made; a later load does not change matchers already
        // handed out.
        return new IURLMatcher() {
            @Override
            public String URL() {
                return url;
            }

            @Override
            public String toString() {
                return name + ":" + url;
            }
        };
    }

    /** The default policies to agree to. */
    public List<String> getDps() {
        List<String> dps = new ArrayList<>();
        JSONArray array = conf.optJSONArray("dps");
        // No "dps" array gives an empty list; each entry is taken as text.
        for (int i = 0; array != null && i < array.length(); i++) {
            dps.add(array.optString(i));
        }
        return dps;
    }
}
