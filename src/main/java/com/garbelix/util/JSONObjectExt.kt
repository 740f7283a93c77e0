package com.garbelix.util

import org.json.JSONObject

/** True when the key is absent or holds null or "". */
fun JSONObject.isNullOrEmpty(key: String): Boolean = !has(key) || isNull(key) || optString(key).isEmpty()
