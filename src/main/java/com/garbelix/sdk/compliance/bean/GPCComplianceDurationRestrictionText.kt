package com.garbelix.sdk.compliance.bean

/**
 * Texts shown for a play-duration limit: before each stage, as an alert, when it runs out, and
 * when play is refused.
 */
class GPCComplianceDurationRestrictionText(
    val staged: String,
    val alert: String,
    val executed: String,
    val restricted: String
)
