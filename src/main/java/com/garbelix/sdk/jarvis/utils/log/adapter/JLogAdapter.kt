package com.garbelix.sdk.jarvis.utils.log.adapter

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity

/**
 * One output of the log (logcat, file, listener).
 */
interface JLogAdapter {
    /**
     * Writes one entry to this output.
     */
    fun log(logEntity: JLogEntity)
}
