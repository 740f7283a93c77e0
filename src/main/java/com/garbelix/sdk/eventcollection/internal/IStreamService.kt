package com.garbelix.sdk.eventcollection.internal

import com.garbelix.sdk.eventcollection.internal.bean.EventPacket

/** Where packets wait before they are sent; without one they wait in memory. */
interface IStreamService {
    /**
     * false means the packet was not kept, and send then reports the event as refused.
     */
    fun write(packet: EventPacket): Boolean
    fun drain(): List<EventPacket>
}
