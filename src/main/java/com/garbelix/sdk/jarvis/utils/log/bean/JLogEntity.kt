/*
 * Holds one log record: the constructor values plus the creation time, thread name and level
 * captured at construction. clone builds a new record and copies those captured values over.
 */
package com.garbelix.sdk.jarvis.utils.log.bean

import android.text.TextUtils
import com.garbelix.sdk.jarvis.utils.JLogUtils
import java.util.Date

/**
 * LogEntity
 */
data class JLogEntity(var tag: String = "",
                      var msg: String = "",
                      val logcatType: Int,
                      val throwable: Throwable? = null) {
    val anchor: String = JLogUtils.ANCHOR
    /**
     * A body property, so the data class's equals, hashCode and copy ignore it and the fields
     * below.
     */
    var date: Date = Date()
    var traceInfo = ""
    var packageName = ""
    var threadName = ""
    var logLevel = JLogLevel.BASIC

    init {
        try {
            if (TextUtils.isEmpty(tag)) {
                tag = "DEFAULT"
            }
            packageName = ""
            traceInfo = ""
            threadName = Thread.currentThread().name
            logLevel = JLogLevel.createFromLogType(logcatType)
        } catch (e: Exception) {
        }
    }

    fun clone(): JLogEntity {
        return JLogEntity(
            tag,
            msg,
            logcatType,
            throwable
        ).apply {
            // The new record's init captured the current thread and time, and these lines restore
            // the source's values.
            date = this@JLogEntity.date
            traceInfo = this@JLogEntity.traceInfo
            threadName = this@JLogEntity.threadName
            logLevel = this@JLogEntity.logLevel
        }
    }
}
