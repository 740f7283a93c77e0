package com.garbelix.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * JSON text from Java collections.
 */
public class CollectionUtils {

    /** The map as a JSON object; "" for a null or empty map. */
    public static String mapToJsonString(Map<String, ?> map) {
        // Null and empty both give "", not "{}".
        if (map == null || map.isEmpty()) {
            return "";
        }
        return new JSONObject(map).toString();
    }

    public static String toArrayString(Collection<?> collection) {
        // Null gives "[]", the same as an empty collection.
        return collection == null ? "[]" : new JSONArray(collection).toString();
    }
}
