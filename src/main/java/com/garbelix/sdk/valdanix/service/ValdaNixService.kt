/*
 * Contract for sending a rule-violation report and delivering the outcome to the listener.
 */
package com.garbelix.sdk.valdanix.service

import com.garbelix.sdk.valdanix.bean.GPCRuleViolation
import com.garbelix.sdk.valdanix.listener.GPCValdaNixListener

interface ValdaNixService {
    fun report(userId: String, nickname: String, gameServerId: Int, violation: GPCRuleViolation, listener: GPCValdaNixListener)
}
