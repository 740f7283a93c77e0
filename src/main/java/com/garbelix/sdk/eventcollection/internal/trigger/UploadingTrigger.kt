package com.garbelix.sdk.eventcollection.internal.trigger

import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket

/**
 * Says when queued packets go out: at once for crucial events, otherwise when [batchSize] are
 * queued; an empty packet flushes whatever is queued.
 */
class UploadingTrigger(private val batchSize: Int = 20) {
    /**
     * Nothing queued means no upload, even for a crucial event. With batchSize 20 and normal
     * importance, 19 queued gives false and 20 gives true.
     */
    fun shouldUpload(packet: EventPacket, queued: Int, importance: GPCEventImportance?): Boolean =
        queued > 0 && (packet.getCount() == 0 || importance == GPCEventImportance.CRUCIAL || queued >= batchSize)
}
