package com.garbelix.sdk.eventcollection.bean

/** Whether an event may be dropped: crucial ones never are. */
enum class GPCEventImportance { NORMAL, CRUCIAL }
