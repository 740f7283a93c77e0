package com.garbelix.sdk.eventcollection

/**
 * The experimental events' collection: Kungfu hands it out, and nothing is collected through it yet.
 */
class GPCExperimentalEventCollection
