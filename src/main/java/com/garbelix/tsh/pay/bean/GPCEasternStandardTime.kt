/*
 * Holds one moment in three forms: seconds since the epoch, a Date, and "yyyy-MM-dd HH:mm:ss" text
 * at a fixed GMT-5:00 offset in the US locale. The fields are filled only by the initFromString
 * overloads or initWithTimestampOfSecond, since their setters are private. All three stay null
 * until an init succeeds. A failed parse leaves the earlier values as they were. The two companion
 * formatters are shared by every instance and are used both to read input and to build
 * stringValue.
 */
package com.garbelix.tsh.pay.bean

import com.garbelix.util.LogUtils
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * @ClassName: GPCEasternStandardTime
 * @Description: 用于东五区的时间获取
 */

class GPCEasternStandardTime:Serializable {
    /**
     * Seconds, not milliseconds.
     */
    var timestamp: Long? = null
        private set
    var dateValue: Date? = null
        private set
    var stringValue: String? = null
        private set

    /**
     * from GMT-5:00 -> 0 toString -> GMT-5:00
     * 采用Locale.US
     */
    companion object {
        val TAG = "GPCEasternStandardTime"
        val FORMAT_WITH_SECOND = "yyyy-MM-dd HH:mm:ss"
        val FORMAT_WITHOUT_SECOND = "yyyy-MM-dd HH:mm"
        val DATE_FORMAT_WITH_SECOND = SimpleDateFormat(FORMAT_WITH_SECOND, Locale.US)
        val DATE_FORMAT_WITHOUT_SECOND = SimpleDateFormat(FORMAT_WITHOUT_SECOND, Locale.US)
        init {
            // A fixed offset with no daylight saving shift, so text reading 12:00 always means
            // 17:00 UTC, all year.
            DATE_FORMAT_WITH_SECOND.timeZone = TimeZone.getTimeZone("GMT-5:00")
            DATE_FORMAT_WITHOUT_SECOND.timeZone = TimeZone.getTimeZone("GMT-5:00")
        }
    }

    private fun generatorDate(dateStr: String): Date? {
        var date: Date?
        return try {
            // The seconds pattern is tried first. Text such as "… 10:30" has no seconds, so it
            // throws ParseException and is then tried against the minutes pattern.
            date = DATE_FORMAT_WITH_SECOND.parse(dateStr)

            date

        } catch (e: ParseException) {
            try {
                date = DATE_FORMAT_WITHOUT_SECOND.parse(dateStr)

                date

            } catch (e1: ParseException) {
                LogUtils.e(TAG, "Please checking date format is $FORMAT_WITH_SECOND or $FORMAT_WITHOUT_SECOND.", e1)
                // Returning null makes initFromString skip the assignment, so the fields keep
                // their earlier values.
                null
            }
        }
    }

    private fun getTimestampOfSecond(date: Date): Long {
        // Integer division drops the milliseconds, so 1500 ms gives 1 second.
        return date.time / 1000
    }

    /**
     * initWithString 相关
     *
     * @param dateStr 初始化date String，格式为 FORMAT_WITH_SECOND 或 FORMAT_WITHOUT_SECOND
     */
    fun initFromString(dateStr: String) {
        val date = generatorDate(dateStr)
        if (date != null) {
            timestamp = getTimestampOfSecond(date)
            dateValue = date
            // The output is always in the seconds format, so input ending "10:30" is stored as
            // "10:30:00".
            stringValue = DATE_FORMAT_WITH_SECOND.format(date)
        }
    }

    /**
     * initWithString 相关
     *
     * @param dateStr       初始化date String，格式 dateFormatStr
     * @param dateFormatStr SimpleDateFormat 格式
     */
    fun initFromString(dateStr: String, dateFormatStr: String) {
        // The pattern comes from the caller. An invalid pattern makes the SimpleDateFormat
        // constructor throw IllegalArgumentException, which the generic Exception branch logs.
        try {
            // This formatter reads the text as GMT-5:00, like the one-argument overload.
            val sdf = SimpleDateFormat(dateFormatStr, Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("GMT-5:00")
            val date = sdf.parse(dateStr)
            if (date != null) {
                timestamp = getTimestampOfSecond(date)
                dateValue = date
                stringValue = DATE_FORMAT_WITH_SECOND.format(date)
            } else {
                LogUtils.e(TAG, "Please checking date format is $dateFormatStr.format is valid.")
            }
        } catch (e: ParseException) {
            LogUtils.e(TAG, "Please checking date format is $dateFormatStr.", e)
        } catch (e: Exception) {
            LogUtils.e(TAG, "Please checking $dateFormatStr is valid.", e)
        }
    }

    /**
     * 根据秒级别时间戳初始化日期
     *
     * @param timestampOfSecond 秒时间戳
     */
    fun initWithTimestampOfSecond(timestampOfSecond: Long) {
        timestamp = timestampOfSecond
        // Date takes milliseconds, so 60 seconds becomes Date(60000). The timestamp is stored
        // exactly as given.
        val date = Date(timestampOfSecond * 1000)
        dateValue = date
        stringValue = DATE_FORMAT_WITH_SECOND.format(date)
    }

    override fun toString(): String {
        return "GPCEasternStandardTime(timestamp=$timestamp, dateValue=$dateValue, stringValue=$stringValue)"
    }


}
