package com.garbelix.sdk.valdanix.bean

/**
 * The reported player ([userId], [nickname], [serverId], 0 for none) and what they did.
 */
class GPCRuleViolation @JvmOverloads constructor(
    val userId: String,
    val nickname: String,
    val content: String,
    val type: String,
    val resourceId: String,
    val sceneType: String,
    val remark: String = "",
    val serverId: Int = 0,
)
