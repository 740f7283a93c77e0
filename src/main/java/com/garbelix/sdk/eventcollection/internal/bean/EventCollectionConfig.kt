package com.garbelix.sdk.eventcollection.internal.bean

/**
 * Only Normal lets EventHubClient.send accept events.
 */
class EventCollectionConfig {
    /** Normal: events are kept and sent; Disabled: nothing is sent. */
    enum class Mode { Normal, Disabled }
}
