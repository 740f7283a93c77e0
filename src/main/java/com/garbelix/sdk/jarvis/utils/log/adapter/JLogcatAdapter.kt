/*
 * Writes entities to logcat through Log.println, using each entity's own priority and tag. Whether
 * low-priority entries appear is decided once at construction from a system property, and then by
 * the filter on every call.
 */
package com.garbelix.sdk.jarvis.utils.log.adapter

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.garbelix.sdk.jarvis.utils.JDeviceUtil
import com.garbelix.sdk.jarvis.utils.JLogUtils
import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import com.garbelix.sdk.jarvis.utils.log.filter.JLogFilter
import com.garbelix.sdk.jarvis.utils.log.format.JLogFormat
import com.garbelix.sdk.jarvis.utils.log.format.JLogcatFormat

class JLogcatAdapter constructor(context: Context, logformat: JLogFormat): JBaseLogAdapter(logformat, null) {

    companion object{
        const val LOGCAT_PROPERTY = "log.tag.gpcsdk.logcat"
    }

    private var isSetSystemProperty = false

    constructor(context: Context) : this(context, JLogcatFormat()){}

    init {
        try {
            val currentValue = JDeviceUtil.getSystemProperty(LOGCAT_PROPERTY)
            if (!TextUtils.isEmpty(currentValue)) {
                // Output of every level is unlocked only when the property value equals this app's
                // package name; any error while reading it leaves it off.
                if (currentValue.equals(JDeviceUtil.getAppPackageName(context))) { // 如果两个相同，那么进行后续的操作
                    isSetSystemProperty = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        filter = object : JLogFilter{
            override fun onValid(logEntity: JLogEntity): Boolean {
                return if (isSetSystemProperty) { // 所有级别的日志都输出
                    true
                } else if (logEntity.logcatType < Log.INFO) {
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
