package com.garbelix.sdk.jarvis.utils.log.interceptor

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity

/**
 * Masks JSON web tokens (header.payload.signature) in the message, keeping the header.
 */
class JJWTLogInterceptor : JLogInterceptor {
    private val pattern = Regex("(eyJ[A-Za-z0-9_\\-]+)\\.[A-Za-z0-9_\\-]+\\.[A-Za-z0-9_\\-]+")

    override fun onIntercept(logEntity: JLogEntity) {
        // eyJhbGc.eyJzdWI.sig becomes eyJhbGc.****.****; only tokens that start with eyJ match.
        logEntity.msg = pattern.replace(logEntity.msg) { it.groupValues[1] + ".****.****" }
    }
}
