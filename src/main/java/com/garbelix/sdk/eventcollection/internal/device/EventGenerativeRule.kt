package com.garbelix.sdk.eventcollection.internal.device

import org.json.JSONObject

/** When a device event is due, and what to remember once it was sent. */
interface EventGenerativeRule {
    /**
     * Called once the event was sent, so later shouldGenerate calls can compare against it.
     */
    fun generated(data: JSONObject)
    fun shouldGenerate(data: JSONObject): Boolean
}
