package com.garbelix.sdk.compliance.bean

/**
 * Texts shown for a play-time window: as an alert, when it closes, and when play is refused.
 */
class GPCComplianceTimeRestrictionText(
    val alert: String,
    val executed: String,
    val restricted: String
)
