/*
 * Serialises a string-to-string map as the text of a JSON object.
 */
package com.garbelix.operations.utils;

import org.json.JSONObject;

import java.util.Map;

public class JsonUtils {

    public static String map2JsonString(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
