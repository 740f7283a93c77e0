package com.garbelix.sdk.eventcollection.internal.filter

import com.garbelix.sdk.eventcollection.internal.bean.RawEvent

/** Drops the events it does not accept. */
fun interface EventFilter {
    /**
     * Returning false drops the event; true keeps it.
     */
    fun accept(event: RawEvent): Boolean
}
