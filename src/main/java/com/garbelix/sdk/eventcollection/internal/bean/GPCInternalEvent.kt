package com.garbelix.sdk.eventcollection.internal.bean

import org.json.JSONObject

/** An event that the SDK raises itself. */
class GPCInternalEvent(name: String, value: JSONObject) : RawEvent(name, value)
