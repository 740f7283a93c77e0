/*
 * Appends formatted log lines to a file on external storage, but only when a marker file named
 * jarvis_log_open.txt exists in the app's package folder at construction time. The constructor
 * checks the marker once, names a log file by the minute it ran, and starts a background
 * HandlerThread. logAfterFilter formats each entity on the caller's thread and posts the string to
 * that thread, where WriteHandler appends it.
 */
package com.garbelix.sdk.jarvis.utils.log.adapter

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import com.garbelix.sdk.jarvis.utils.JDeviceUtil
import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import com.garbelix.sdk.jarvis.utils.log.filter.JLogFilter

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class JFileLogAdapter constructor(val context: Context) : JBaseLogAdapter(){

    /**
     * Read by the filter set in init, and set true only after handler has been assigned, so that
     * filter keeps log() from reaching logAfterFilter while the lateinit handler is still unset.
     */
    private var enable = false
    private lateinit var handler: Handler

    class WriteHandler(looper: Looper, var filePath: String) : Handler(looper){

        /**
         * Each message opens the file in append mode, writes one line and closes it, so lines land
         * in the order they were posted; any exception drops that message with no output.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            try {
                val logMessage = msg.obj as String
                var fileWriter: FileWriter? = null
                val logFile = File(filePath)
                if (!logFile.exists()) {
                    logFile.createNewFile()
                }
                try {
                    // FileWriter(File file, boolean append)
                    //第二个参数用于指定是否追加内容，true表示在文件末尾添加
                    fileWriter = FileWriter(logFile, true)
                    fileWriter.append(logMessage + "\n")
                    fileWriter.flush()
                    fileWriter.close()
                } catch (e: IOException) {
                    if (fileWriter != null) {
                        try {
                            fileWriter.flush()
                            fileWriter.close()
                        } catch (ex: IOException) {
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    init {
        try {
            filter = object : JLogFilter{
                override fun onValid(logEntity: JLogEntity): Boolean {
                    return enable
                }

            }

            val appPackageName = JDeviceUtil.getAppPackageName(context)
            if (!TextUtils.isEmpty(appPackageName)) {
                // The directory is the external storage root, then the package name, with a
                // trailing separator, so the file names below are appended directly.
                val pathName = "${Environment.getExternalStorageDirectory().getAbsolutePath()}${File.separator}${appPackageName}${File.separator}"
                val isCanRecord = "jarvis_log_open.txt"
                val openLog = pathName + isCanRecord
                val openFile = File(openLog)
                if (openFile.exists()) {
                    val DateString = "yyyyMMddHHmm"
                    val currentTime = Date()
                    val formatter = SimpleDateFormat(DateString, Locale.US)
                    // The yyyyMMddHHmm stamp gives a 12-digit, minute-precise name, so adapters
                    // built within the same minute share one file.
                    val fileName = String.format("jarvis_log_%s.txt", formatter.format(currentTime))
                    val mHandlerThread = HandlerThread("GPC_FileLogger_Thread").apply {
                        start()
                    }
                    handler = WriteHandler(mHandlerThread.getLooper(), "$pathName$fileName")
                    enable = true
                } else {
                    enable = false
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
            enable = false
        }
    }

    override fun logAfterFilter(logEntity: JLogEntity) {
        handler.let { it.sendMessage(it.obtainMessage(0, getLogMessage(logEntity))) }
    }
}
