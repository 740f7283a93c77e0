package com.garbelix.sdk.jarvis.utils.log.interceptor

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity

/**
 * Changes an entry (its message) before it is formatted.
 */
interface JLogInterceptor {
    /**
     * Changes the entry in place. It returns nothing, so it cannot drop the entry.
     */
    fun onIntercept(logEntity: JLogEntity)
}
