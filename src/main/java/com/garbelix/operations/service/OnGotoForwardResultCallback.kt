/*
 * Gets noneException and the result on success, or the error and null.
 */
package com.garbelix.operations.service

import com.garbelix.operations.service.bean.GotoForwardResult
import com.garbelix.sdk.error.GPCException

interface OnGotoForwardResultCallback {
    fun onResult(ex: GPCException, result: GotoForwardResult?)
}
