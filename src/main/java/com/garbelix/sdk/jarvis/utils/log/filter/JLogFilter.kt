package com.garbelix.sdk.jarvis.utils.log.filter

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity

/**
 * Decides whether an adapter records an entry.
 */
interface JLogFilter {
    /**
     * Returning false skips the entry for that adapter.
     */
    fun onValid(logEntity: JLogEntity): Boolean
}
