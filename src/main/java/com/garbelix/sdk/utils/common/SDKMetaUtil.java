/*
 * Converts SDK metas to JSON, returning an empty array for a null list so callers need no null
 * check.
 */
package com.garbelix.sdk.utils.common;

import com.garbelix.sdk.jarvis.utils.JSDKMeta;
import com.garbelix.sdk.jarvis.utils.JSDKMetaUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

public class SDKMetaUtil {

    /** The metas as JSON; empty for null. */
    public static JSONArray getJson(List<JSDKMeta> metas) throws JSONException {
        return metas == null ? new JSONArray() : JSDKMetaUtil.getJson(metas);
    }
}
