/*
 * Builds JSDKMeta entries for the SDKs it knows and turns a list of them into a JSON array; the
 * output of getSDKMetas is the input for getJson.
 */
package com.garbelix.sdk.jarvis.utils;

import android.content.Context;

import com.garbelix.util.VersionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JSDKMetaUtil {

    /**
     * The metas of the SDKs in the app (this SDK), only those named in names unless it is null.
     */
    public static List<JSDKMeta> getSDKMetas(Context context, List<String> names) {
        List<JSDKMeta> metas = new ArrayList<>();
        // A null filter selects every known entry, here only GPCSDK; an empty list returns an
        // empty result.
        if (names == null || names.contains("GPCSDK")) {
            JSDKMeta meta = JSDKMeta.create("GPCSDK", "{\"version\":\"" + VersionUtil.getSDKVersion() + "\"}");
            // create may return null for the built JSON text, in which case the entry is left out.
            if (meta != null) {
                metas.add(meta);
            }
        }
        return metas;
    }

    public static JSONArray getJson(List<JSDKMeta> metas) throws JSONException {
        JSONArray array = new JSONArray();
        // Each meta becomes an object with name, version and v, kept in list order; a
        // JSONException from put reaches the caller.
        for (JSDKMeta meta : metas) {
            JSONObject o = new JSONObject();
            o.put("name", meta.getName());
            o.put("version", meta.getVersion());
            o.put("v", meta.getV());
            array.put(o);
        }
        return array;
    }
}
