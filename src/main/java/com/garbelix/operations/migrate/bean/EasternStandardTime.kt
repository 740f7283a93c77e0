/*
 * Holds one instant in three forms that are always assigned together: whole seconds since the
 * epoch, a Date, and a "yyyy-MM-dd HH:mm:ss" string written in GMT-5:00. Each init method parses
 * or converts its input, then sets all three. When parsing fails the error is logged and the
 * earlier values stay, so a fresh instance keeps all three null. Formatting and the default
 * parsing go through the formatter instances shared in the companion object.
 */
package com.garbelix.operations.migrate.bean

import com.garbelix.operations.migrate.utils.Log

import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class EasternStandardTime: Serializable {

    var timestamp: Long? = null
        private set

    private fun getTimestampOfSecond(date: Date): Long {
        // Integer division drops the milliseconds, e.g. 1700000000999 ms becomes 1700000000 s.
        return date.time / 1000
    }

    fun initWithTimestampOfSecond(timestamp: Long) {
        this.timestamp = timestamp
        // The input is in seconds, so it is scaled back to milliseconds before the Date is built.
        this.dateValue = Date(timestamp * 1000)
        this.stringValue = DATE_FORMAT_WITH_SECOND.format(this.dateValue!!)
    }

    fun initFromString(dateStr: String) {
        val date = generatorDate(dateStr)
        // generatorDate returns null when neither pattern matches, and then nothing is assigned.
        date?.let {
            this.timestamp = getTimestampOfSecond(it)
            this.dateValue = it
            this.stringValue = DATE_FORMAT_WITH_SECOND.format(it)
        }

    }

    /**
     * The custom pattern is read in GMT-5:00, the zone stringValue is always written in.
     */
    fun initFromString(dateStr: String, dateFormatStr: String) {
        try {
            // A new formatter per call lets the caller's pattern be used without changing the
            // shared formatters.
            val date: Date? = SimpleDateFormat(dateFormatStr, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("GMT-5:00")
            }.parse(dateStr)
            if (date != null) {
                this.timestamp = getTimestampOfSecond(date)
                this.dateValue = date
                this.stringValue = DATE_FORMAT_WITH_SECOND.format(date)
            } else {
                Log.e(TAG, "Please checking date format is $dateFormatStr.format is valid.")
            }
        } catch (e: ParseException) {
            Log.e(TAG, "Please checking date format is $dateFormatStr.", e)
        } catch (e2: Exception) {
            // Catches what the SimpleDateFormat constructor throws for a malformed pattern, such
            // as IllegalArgumentException.
            Log.e(TAG, "Please checking $dateFormatStr is valid.", e2)
        }

    }

    // Tries the format with seconds first, then falls back to the one without seconds.
    private fun generatorDate(dateStr: String): Date? {
        var date: Date? = null
        try {
            // A value with only hours and minutes fails this pattern and is taken by the one
            // without seconds. stringValue still gets ":00" seconds.
            date = DATE_FORMAT_WITH_SECOND.parse(dateStr)
        } catch (e: ParseException) {
            try {
                date = DATE_FORMAT_WITHOUT_SECOND.parse(dateStr)
            } catch (e2: ParseException) {
                Log.e(TAG, "Please checking date format is $FORMAT_WITH_SECOND or $FORMAT_WITHOUT_SECOND.", e2)
                return null
            }

        }
        return date
    }

    var dateValue: Date? = null
        private set

    var stringValue: String? =null
        private set

    override fun toString(): String {
        return "EasternStandardTime(timestamp=$timestamp, dateValue=$dateValue, stringValue=$stringValue)"
    }

    companion object {
        val TAG = "EasternStandardTime"
        val FORMAT_WITH_SECOND = "yyyy-MM-dd HH:mm:ss"
        val FORMAT_WITHOUT_SECOND = "yyyy-MM-dd HH:mm"
        val DATE_FORMAT_WITH_SECOND = SimpleDateFormat(FORMAT_WITH_SECOND, Locale.US)
        val DATE_FORMAT_WITHOUT_SECOND = SimpleDateFormat(FORMAT_WITHOUT_SECOND, Locale.US)
        /**
         * Runs once when the companion is loaded, so both parsers read input in GMT-5:00 rather
         * than the device zone.
         */
        init {
            DATE_FORMAT_WITH_SECOND.timeZone = TimeZone.getTimeZone("GMT-5:00")
            DATE_FORMAT_WITHOUT_SECOND.timeZone = TimeZone.getTimeZone("GMT-5:00")
        }
    }
}
