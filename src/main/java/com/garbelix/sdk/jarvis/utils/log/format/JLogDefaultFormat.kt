/*
 * Formats log entries as one timestamped line, with the stack trace on the following lines when
 * there is one.
 */
package com.garbelix.sdk.jarvis.utils.log.format

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * "time [anchor][level][thread][tag] message" and the stack trace, for files.
 */
class JLogDefaultFormat : JLogFormat {
    override fun toFormatMessage(entity: JLogEntity): String {
        // A new formatter per call keeps it unshared between threads, since SimpleDateFormat is
        // not thread-safe; Locale.US keeps the digits ASCII.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(entity.date)
        val trace = getStackTraceString(entity.throwable)
        return "$time [${entity.anchor}][${entity.logLevel.levelName}][${entity.threadName}][${entity.tag}] ${entity.msg}" +
                if (trace.isEmpty()) "" else "\n$trace"
    }
}
