/*
 * Sends every accepted entity straight to logcat with its own priority and tag, using the
 * formatter given to the constructor.
 */
package com.garbelix.sdk.jarvis.utils.log.adapter

import android.util.Log

import com.garbelix.sdk.jarvis.utils.JLogUtils
import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import com.garbelix.sdk.jarvis.utils.log.filter.JLogFilter
import com.garbelix.sdk.jarvis.utils.log.format.JLogFormat

/**
 * 不检查系统属性，直接输出到logcat（INFO 以下级别仅在调试模式输出）
 */
class JUnconditionalLogcatAdapter constructor(logformat: JLogFormat) : JBaseLogAdapter(logformat, null){

    init {
        filter = object : JLogFilter{
            override fun onValid(logEntity: JLogEntity): Boolean {
                // For example, an entry with Log.DEBUG (3) is below Log.INFO (4) and passes only
                // when JLogUtils.isDebugMode() is true; Log.WARN (5) always passes.
                return if (logEntity.logcatType < Log.INFO) {
                    JLogUtils.isDebugMode()
                } else {
                    // 提示以上
                    true
                }
            }
        }
    }

    override fun logAfterFilter(logEntity: JLogEntity) {
        Log.println(logEntity.logcatType, logEntity.tag, this.getLogMessage(logEntity))
    }
}
