/*
 * Holds a user's compliance flags and a timestamp, and decides whether that timestamp lies outside
 * an allowed daily window. checkViolation hands the window's HH:mm bounds to isWithinTimeRange.
 * That method turns them into minutes of the day and compares them with the hour and minute of the
 * timestamp, read as milliseconds in the device's default zone.
 */
package com.garbelix.sdk.compliance.bean

import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult
import com.garbelix.util.LogUtils
import java.util.Calendar
import java.util.Date

class GPCComplianceStatus {

    companion object {
        const val TAG = "GPCComplianceStatus"
    }

    enum class RealnameMode {
        MODE_GRACEFULLY,
        MODE_FORCE;

        companion object {
            fun getMode(name: String): RealnameMode {
                // Any name other than exactly "force" gives the graceful mode.
                return if ("force" == name) MODE_FORCE else MODE_GRACEFULLY
            }
        }
    }

    var timestamp: Long = 0
    var isRealNameVerficationEnable = false
    var realNameVerficationMode = RealnameMode.MODE_FORCE
    var isMinorsRestrictEnable = false
    var isGuestRestrictEnable = false
    var realNameVerificationResult: GPCRealNameVerificationResult? = null


    /**
     * Input that is not two parts, or is out of range, gives -1, and 20:30 gives 1230. Non-numeric
     * parts throw NumberFormatException, which the caller catches.
     */
    private fun parseMinutesOfDay(time: String): Int {
        val vals = time.split(":")
        if (2 != vals.size) {
            return -1
        }
        var h = vals[0].toInt()
        if (h < 0 || h > 24) {
            return -1
        }
        val m = vals[1].toInt()
        return if (m < 0 || m > 60) {
            -1
        } else h * 60 + m
    }

    private fun isWithinTimeRange(timeFrom: String, timeTo: String, currentMillis: Long): Boolean {
        val t1 = try {
            parseMinutesOfDay(timeFrom)
        } catch (e: NumberFormatException) {
            LogUtils.e(TAG, "", e)
            return false
        }
        val t2 = try {
            parseMinutesOfDay(timeTo)
        } catch (e: NumberFormatException) {
            LogUtils.e(TAG, "", e)
            return false
        }
        if (t1 < 0 || t2 < 0) {
            return false
        }
        val c = Calendar.getInstance()
        c.time = Date(currentMillis)
        val h = c[Calendar.HOUR_OF_DAY]
        val m = c[Calendar.MINUTE]
        val min = h * 60 + m
        // When end is not after start, the window crosses midnight. So 20:00 to 08:00 accepts
        // 23:00 (1380) and 07:00 (420) but rejects 12:00 (720).
        if (t2 <= t1) {
            if (min in 0..t2) return true
            if (min in t1..1440) return true
        } else {
            if (min in t1..t2) return true
        }
        return false
    }

    fun checkViolation(timeRestriction: GPCComplianceTimeRestriction?): Boolean {
        if (timeRestriction == null) {
            LogUtils.d("GPCCompliance", "Unlimit time.")
            return false
        }
        // A null restriction is never a violation. Bounds that cannot be parsed make
        // isWithinTimeRange return false, so they count as a violation.
        return !isWithinTimeRange(timeRestriction.start, timeRestriction.end, timestamp)
    }

}
