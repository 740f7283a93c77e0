package com.garbelix.sdk.eventcollection

/** What the event hub needs from the rest of the SDK: the current player. */
interface GPCEventCollectionCompatProxy {
    /**
     * May be null, e.g. when no session is open.
     */
    fun getUserID(): String?
}
