/*
 * Holds the ids and creation time that a packet carries, and writes them out as one JSON object.
 */
package com.garbelix.sdk.eventcollection.internal.packet

import org.json.JSONObject

/** The ids that every packet carries. */
class EventPacketContext(val gameId: String, val uiid: String, val udid: String, val timestamp: Long) {
    /**
     * Builds a new object on each call with the keys game_id, uiid, udid and ts.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("game_id", gameId)
        .put("uiid", uiid)
        .put("udid", udid)
        .put("ts", timestamp)
}
