package com.garbelix.sdk.eventcollection.internal.bean

import org.json.JSONObject

/** An event as it is raised: its name and its value. */
open class RawEvent(val name: String, val value: JSONObject)
