/*
 * Called with the outcome of a rule-violation report.
 */
package com.garbelix.sdk.valdanix.listener

import com.garbelix.sdk.error.GPCException

interface GPCValdaNixListener {
    fun onFinish(exception: GPCException)
}
