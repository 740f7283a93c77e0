/*
 * Routes log entities through logback to a rolling file under logStorageDir. The constructor
 * resets the shared logback context, builds a size-triggered rolling appender and attaches it to
 * the root logger at level ALL. logAfterFilter then maps each entity's level to a logger call. If
 * any setup step throws, logger stays null and every later log call does nothing.
 */
package com.garbelix.sdk.jarvis.utils.log.adapter

import android.content.Context

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy
import ch.qos.logback.core.util.FileSize

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import com.garbelix.sdk.jarvis.utils.log.bean.JLogLevel
import com.garbelix.sdk.jarvis.utils.log.filter.JLogFilter

import java.io.File

import org.slf4j.LoggerFactory

// logback
class JLogbackAdapter constructor(val context: Context, val logStorageDir: String, filter: JLogFilter?): JBaseLogAdapter(filter = filter) {

    private var logger: Logger? = null

    init {
        try {
            val lc: LoggerContext = LoggerFactory.getILoggerFactory() as LoggerContext
            // Stopping the context clears any earlier logback configuration before this appender
            // is added.
            lc.stop()

            val logFileDir = File(logStorageDir)
            if (!logFileDir.exists()) {
                logFileDir.mkdir()
            }
            val appender = RollingFileAppender<ILoggingEvent>()
            appender.setAppend(true)

            appender.setFile("$logStorageDir/log.0.txt")
            appender.setContext(lc)

            val rollingPolicy = FixedWindowRollingPolicy()
            // When log.0.txt passes the size limit it is archived as log.1.zip, and an older
            // log.1.zip shifts to log.2.zip; with the window 1..2, at most two archives are kept
            // beside the active file.
            rollingPolicy.setFileNamePattern("$logStorageDir/log.%i.zip")
            rollingPolicy.setMinIndex(1)
            rollingPolicy.setMaxIndex(2)
            rollingPolicy.setParent(appender)
            rollingPolicy.setContext(lc)
            rollingPolicy.start()
            appender.rollingPolicy = rollingPolicy

            val encoder = PatternLayoutEncoder()
            encoder.pattern = "%msg%n"
            encoder.context = lc
            encoder.start()
            appender.encoder = (encoder)

            val tp = SizeBasedTriggeringPolicy<ILoggingEvent>()
            // 2 × 1024 × 1024 = 2,097,152 bytes, the size at which a rollover is triggered.
            tp.setMaxFileSize(FileSize(2L * 1024 * 1024))
            tp.setContext(lc)
            tp.start()
            appender.triggeringPolicy = tp

            // Started last, once the rolling policy, encoder and triggering policy are attached.
            appender.start()

            logger = LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME) as Logger
            logger?.setLevel(Level.ALL)
            logger?.addAppender(appender)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun logAfterFilter(logEntity: JLogEntity) {
        // BASIC maps to debug, IMPORTANT to warn, CRUCIAL to error, and any other level to info;
        // all of them pass because the root level is ALL.
        if (JLogLevel.BASIC == logEntity.logLevel) {
            logger?.debug(this.getLogMessage(logEntity))
        } else if (JLogLevel.IMPORTANT == logEntity.logLevel) { // warn
            logger?.warn(this.getLogMessage(logEntity))
        } else if (JLogLevel.CRUCIAL == logEntity.logLevel) { // error
            logger?.error(this.getLogMessage(logEntity))
        } else {
            logger?.info(this.getLogMessage(logEntity))
        }
    }
}
