package com.garbelix.sdk.jarvis.utils.log.format

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity

/**
 * "[anchor][thread] message" and the stack trace; logcat adds time and tag itself.
 */
class JLogcatFormat : JLogFormat {
    override fun toFormatMessage(entity: JLogEntity): String {
        val trace = getStackTraceString(entity.throwable)
        // The stack trace goes on a new line only when there is one.
        return "[${entity.anchor}][${entity.threadName}] ${entity.msg}" + if (trace.isEmpty()) "" else "\n$trace"
    }
}
