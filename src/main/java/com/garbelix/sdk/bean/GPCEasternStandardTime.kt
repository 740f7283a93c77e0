/*
 * Holds one moment three ways: as seconds since the epoch, as a Date, and as a "yyyy-MM-dd
 * HH:mm:ss" string shown at a fixed UTC-5 offset. Each init method sets all three together. When
 * parsing fails it only logs and keeps the earlier values.
 */
package com.garbelix.sdk.bean

import com.garbelix.util.LogUtils
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class GPCEasternStandardTime : Serializable {

    companion object {
        val TAG = GPCEasternStandardTime::class.java.simpleName

        val FORMAT_WITH_SECOND = "yyyy-MM-dd HH:mm:ss"
        val FORMAT_WITHOUT_SECOND = "yyyy-MM-dd HH:mm"

        /**
         * GMT-5:00 is a fixed offset with no daylight-saving shift, so a parsed 12:00:00 is 17:00
         * UTC.
         */
        val DATE_FORMAT_WITH_SECOND = SimpleDateFormat(FORMAT_WITH_SECOND, Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT-5:00")
        }
        val DATE_FORMAT_WITHOUT_SECOND = SimpleDateFormat(FORMAT_WITHOUT_SECOND, Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT-5:00")
        }
    }

    var timestamp: Long? = null
        private set

    var dateValue: Date? = null
        private set

    var stringValue: String? = null
        private set

    /**
     * Tries the with-seconds pattern first and falls back to minutes only. If both fail, it logs
     * and returns null.
     */
    private fun generatorDate(dateString: String): Date? {
        return try {
            DATE_FORMAT_WITH_SECOND.parse(dateString)
        } catch (e: ParseException) {
            try {
                DATE_FORMAT_WITHOUT_SECOND.parse(dateString)
            } catch (e: ParseException) {
                LogUtils.e(TAG, "Please checking date format is $FORMAT_WITH_SECOND or $FORMAT_WITHOUT_SECOND.", e)
                null
            }
        }
    }

    private fun getTimestampOfSecond(date: Date): Long{
        // Integer division drops the milliseconds, so 1999 ms gives 1.
        return date.time / 1000
    }

    fun initFromString(dateStr: String) {
        // stringValue always has seconds, so input ending in 08:15 is stored ending in 08:15:00.
        generatorDate(dateStr)?.run {
            this@GPCEasternStandardTime.timestamp = getTimestampOfSecond(this)
            this@GPCEasternStandardTime.dateValue = this
            this@GPCEasternStandardTime.stringValue = DATE_FORMAT_WITH_SECOND.format(this)
        }
    }

    fun initFromString(dateStr: String, dateFormatStr: String) {
        try {
            // The custom format is parsed in UTC-5, the same zone stringValue is rendered in.
            val date = SimpleDateFormat(dateFormatStr, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("GMT-5:00")
            }.parse(dateStr)
            if (date != null) {
                this.timestamp = getTimestampOfSecond(date)
                this.dateValue = date
                this.stringValue = DATE_FORMAT_WITH_SECOND.format(date)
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
     * @param timestamp timestamp in seconds
     */
    fun initWithTimestampOfSecond(timestamp: Long) {
        this.timestamp = timestamp
        // Seconds are multiplied by 1000 to get the milliseconds Date needs.
        val date = Date(timestamp * 1000)
        this.dateValue = date
        this.stringValue = DATE_FORMAT_WITH_SECOND.format(date)
    }

    override fun toString(): String {
        return "GPCEasternStandardTime(timestamp=$timestamp, dateValue=$dateValue, stringValue=$stringValue)"
    }

}
