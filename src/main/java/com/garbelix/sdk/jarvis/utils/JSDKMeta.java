/*
 * Parses a named JSON description into a JSDKMeta holding the format tag, version string and raw
 * JSON. create reads the format tag from the "_" object's "version" key, defaulting to V_1, and
 * only format V_1 is then parsed for its top-level "version"; other formats are logged and
 * returned with version unset.
 */
package com.garbelix.sdk.jarvis.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK meta data parsed from a JSON description.
 */
public class JSDKMeta {
    private final static String TAG = "SDKMeta";

    public final static String V_1 = "1";

    private String v;

    private String name;

    private String version;

    private String raw;

    /**
     * Returns null when the JSON cannot be parsed or reading a key throws; for example
     * {"_":{"version":"2"}} yields a meta with v "2" and a null version.
     */
    public static JSDKMeta create(String name, String json) {
        try {
            JSONObject o = new JSONObject(json);

            JSDKMeta meta = new JSDKMeta();
            meta.setName(name);
            meta.setRaw(json);

            //parse v
            if (!o.isNull("_")) {
                JSONObject v = o.getJSONObject("_");
                if (!v.isNull("version")) {
                    meta.setV(v.getString("version"));
                } else {
                    meta.setV(V_1);
                }
            } else {
                meta.setV(V_1);
            }

            if (V_1.equals(meta.getV())) {
                parseV1(o, meta);
            } else {
                JLogUtils.e(TAG, "unsupport version:" + meta.getV());
            }

            return meta;
        } catch (Exception e) {
            JLogUtils.e(TAG, "name:" + name + ", raw:" + json + "\n", e);
        }

        return null;
    }

    private static void parseV1(JSONObject o, JSDKMeta meta) throws JSONException {
        // A missing or JSON-null version is logged and stored as an empty string, unlike an
        // unsupported format, which leaves version null.
        if (!o.isNull("version")) {
            meta.setVersion(o.getString("version"));
        } else {
            JLogUtils.e(TAG, "not found version.");
            meta.setVersion("");
        }
    }

    public JSDKMeta() {

    }

    public JSDKMeta(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getRaw() {
        return raw;
    }

    public String getV() {
        return v;
    }

    public String getVersion() {
        return version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public void setV(String v) {
        this.v = v;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
