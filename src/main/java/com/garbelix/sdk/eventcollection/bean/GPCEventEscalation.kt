package com.garbelix.sdk.eventcollection.bean

/** How urgently an event is to be sent. */
enum class GPCEventEscalation { LEVEL_1, LEVEL_2 }
