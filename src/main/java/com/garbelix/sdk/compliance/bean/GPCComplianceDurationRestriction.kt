/*
 * Holds a play-duration limit, a rotation that defaults to 1, and optional text to display.
 */
package com.garbelix.sdk.compliance.bean

class GPCComplianceDurationRestriction {

    companion object {
        val UNLIMITED = 0.0
        val ROTATION_DEFAULT = 1
    }

    /**
     * Play duration limit,
     * 0: unlimited
     */
    var duration: Double = UNLIMITED
    var rotation: Int = ROTATION_DEFAULT
    var text: GPCComplianceDurationRestrictionText? = null
}
