/*
 * Forwards log entries to a listener registered through the companion, passing each entry's tag
 * and the message built by getLogMessage. The listener lives in the companion, so all adapter
 * instances share it, and setting null silences them. Each instance installs a GPCQAFilter when
 * created.
 */
package com.garbelix.util.log.adapter

import com.garbelix.sdk.jarvis.utils.log.adapter.JBaseLogAdapter
import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import com.garbelix.sdk.jarvis.utils.log.format.JLogFormat
import com.garbelix.util.log.filter.GPCQAFilter

/**
 * 定制 QA 测试保障 Adapter
 */
class GPCQALogAdapter(logformat: JLogFormat) : JBaseLogAdapter(logformat) {
    companion object {
        const val TAG_FLOW = "_Flow_"
        const val TAG_HTTP = "_HTTP_"
        const val TAG_PAY = "_PAY_"
        const val TAG_ACCOUNT = "_ACCOUNT_"

        private var logListener: GPCLogListener? = null

        fun setGPCLogListener(listener: GPCLogListener?) {
            logListener = listener
        }
    }

    init {
        filter = GPCQAFilter()
    }

    override fun logAfterFilter(logEntity: JLogEntity) {
        // Without a registered listener the entry is dropped silently.
        logListener?.onLog(logEntity.tag, getLogMessage(logEntity))
    }

    fun interface GPCLogListener {
        fun onLog(tag: String, message: String)
    }

}
