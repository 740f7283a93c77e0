/*
 * Ranks log records from lowest to highest. createFromLogType maps Log priorities: verbose and
 * debug to BASIC, info and warn to IMPORTANT, and anything else to CRUCIAL.
 */
package com.garbelix.sdk.jarvis.utils.log.bean

import android.util.Log

enum class JLogLevel(val levelName: String) {
    /**
     * Lowest
     */
    BASIC("BASIC"),

    /**
     * High
     */
    IMPORTANT("IMPORTANT"),

    /**
     * Highest
     */
    CRUCIAL("CRUCIAL");

    companion object {
        fun createFromLogType(logType: Int): JLogLevel {
            return when (logType) {
                Log.VERBOSE, Log.DEBUG -> BASIC
                Log.INFO, Log.WARN -> IMPORTANT
                Log.ERROR, Log.ASSERT -> CRUCIAL
                else -> CRUCIAL
            }
        }
    }
}
