/*
 * Groups the optional time, duration and purchase restrictions, where null means absent, with an
 * advance-notice string that advanceNotice() returns unchanged.
 */
package com.garbelix.sdk.compliance.bean

import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction

class GPCComplianceRestrictions(var advanceNotice: String) {
    var time: GPCComplianceTimeRestriction? = null
    var duration: GPCComplianceDurationRestriction? = null
    var purchase: GPCPurchaseRestriction? = null

    fun advanceNotice(): String {
        return this.advanceNotice
    }
}
