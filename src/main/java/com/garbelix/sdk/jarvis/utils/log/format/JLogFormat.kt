package com.garbelix.sdk.jarvis.utils.log.format

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

/**
 * Format for log
 */
interface JLogFormat {

    /**
     *  Generates the format to log string
     *
     * @param entity Log Entity.
     * @return Formatted String
     */
    fun toFormatMessage(entity: JLogEntity): String

    fun getStackTraceString(tr: Throwable?): String {

        if (tr == null) return ""
        var tmpTr = tr
        // If any exception in the cause chain is an UnknownHostException, an empty string is
        // returned instead of a trace.
        while (tmpTr != null) {
            if (tmpTr is UnknownHostException) return  ""
            tmpTr = tmpTr.cause
        }

        val sw = StringWriter()
        val pw =  PrintWriter(sw)
        // printStackTrace also writes every cause, so the returned text covers the whole chain.
        tr.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }
}
