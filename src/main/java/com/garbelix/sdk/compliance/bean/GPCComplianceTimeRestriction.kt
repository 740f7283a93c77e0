package com.garbelix.sdk.compliance.bean

class GPCComplianceTimeRestriction {
    /**
     * Start format: HH:mm e.g. 20:30
     */
    var start: String = ""
    /**
     * End format: HH:mm e.g. 08:00.
     */
    var end: String = ""
    var text: GPCComplianceTimeRestrictionText? = null

}
