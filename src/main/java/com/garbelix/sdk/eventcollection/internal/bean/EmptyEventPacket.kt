package com.garbelix.sdk.eventcollection.internal.bean

/** No event: asks the uploader whether what is queued is due. */
class EmptyEventPacket : EventPacket(null, null, "", -1, "", "") {
    /**
     * Zero length and count, and index -1, so it never counts as an event of this run.
     */
    override fun getLength() = 0
    override fun getCount() = 0
    override fun getValueKeyName() = "value"
    override fun getVersion() = "v4"
}
