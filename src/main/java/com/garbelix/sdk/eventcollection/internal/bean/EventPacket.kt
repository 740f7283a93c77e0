package com.garbelix.sdk.eventcollection.internal.bean

import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContext
import org.json.JSONObject

/**
 * One event as it goes to the event hub: the event, the ids of the device and game it comes from,
 * its index in this run and the game's version.
 */
abstract class EventPacket(
    val context: EventPacketContext?,
    val rawEvent: RawEvent?,
    val ip: String,
    val index: Int,
    val gameVersionName: String,
    val gameVersionCode: String,
) {
    abstract fun getLength(): Int
    abstract fun getCount(): Int
    abstract fun getValueKeyName(): String
    abstract fun getVersion(): String

    fun stringify(): String {
        // E.g. an EmptyEventPacket gives {"version":"v4","index":-1,"ip":"",...} with no context
        // or name.
        val json = JSONObject()
            .put("version", getVersion())
            .put("index", index)
            .put("ip", ip)
            .put("game_version_name", gameVersionName)
            .put("game_version_code", gameVersionCode)
        // context and the event are left out when null, as in EmptyEventPacket.
        context?.let { json.put("context", it.toJson()) }
        // The value's key comes from the subclass, e.g. "value" for EmptyEventPacket.
        rawEvent?.let { json.put("name", it.name).put(getValueKeyName(), it.value) }
        return json.toString()
    }
}
