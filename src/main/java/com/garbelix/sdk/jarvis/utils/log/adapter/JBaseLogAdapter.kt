/*
 * Holds the path every adapter shares: log() asks the filter, and only an accepted entity reaches
 * the subclass's logAfterFilter, which calls getLogMessage to run each interceptor on the entity
 * and then format it. The filter is a var, so subclasses assign their own in init.
 */
package com.garbelix.sdk.jarvis.utils.log.adapter

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import com.garbelix.sdk.jarvis.utils.log.filter.JLogFilter
import com.garbelix.sdk.jarvis.utils.log.format.JLogDefaultFormat
import com.garbelix.sdk.jarvis.utils.log.format.JLogFormat
import com.garbelix.sdk.jarvis.utils.log.interceptor.JAccessKeyLogInterceptor
import com.garbelix.sdk.jarvis.utils.log.interceptor.JJWTLogInterceptor
import com.garbelix.sdk.jarvis.utils.log.interceptor.JLogInterceptor

/**
 * 日志输出的适配器，由它进行最终的日志输出。
 * 输入的流程如下
 * logger -> log filter -> chain of interceptors -> adapter(formator) -> output (file, logcat)
 */
abstract class JBaseLogAdapter constructor(
    val logformat: JLogFormat = JLogDefaultFormat(),
    var filter: JLogFilter? = null
    ) : JLogAdapter{

    val interceptors = mutableListOf<JLogInterceptor>()

    init {
        interceptors.add(JAccessKeyLogInterceptor())
        interceptors.add(JJWTLogInterceptor())
    }

    /**
     * The formatter sees the entity only after every interceptor has run on it; nothing returned
     * by onIntercept is used.
     */
    fun getLogMessage(logEntity: JLogEntity): String{
        for (interceptor in interceptors) {
            interceptor.onIntercept(logEntity)
        }
        return logformat.toFormatMessage(logEntity)
    }

    fun isRecord(logEntity: JLogEntity): Boolean{
        // With no filter set, every entity is recorded.
        return filter?.onValid(logEntity) ?: true
    }

    override fun log(logEntity: JLogEntity) {
        if(!isRecord(logEntity)) return

        logAfterFilter(logEntity)

    }

    abstract fun logAfterFilter(logEntity: JLogEntity)
}
