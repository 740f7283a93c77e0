/*
 * Told by ShareModule whether the share sheet could be opened.
 */
package com.garbelix.operations.migrate.utils.share

interface OnShareResultListener {
    fun onSuccess()
    fun onFailed(message: String)
}
