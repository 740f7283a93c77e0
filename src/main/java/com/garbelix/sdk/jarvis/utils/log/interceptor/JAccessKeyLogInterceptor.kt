package com.garbelix.sdk.jarvis.utils.log.interceptor

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity

/**
 * Masks access keys in the message: the value after access_key / access_token / accessKey keeps
 * its first and last 4 characters.
 */
class JAccessKeyLogInterceptor : JLogInterceptor {
    /**
     * Values under 9 characters stay as they are. access_key=abcd1234XYZ becomes
     * access_key=abcd****4XYZ.
     */
    private val pattern = Regex("((?:access_key|access_token|accessKey)[\"']?\\s*[:=]\\s*[\"']?)([A-Za-z0-9._\\-]{9,})")

    override fun onIntercept(logEntity: JLogEntity) {
        logEntity.msg = pattern.replace(logEntity.msg) {
            val value = it.groupValues[2]
            it.groupValues[1] + value.take(4) + "****" + value.takeLast(4)
        }
    }
}
