package com.garbelix.util.log.format

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import com.garbelix.sdk.jarvis.utils.log.format.JLogFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * "time message" for the QA listener, which already gets the tag.
 */
class GPCQALogFormat : JLogFormat {
    override fun toFormatMessage(entity: JLogEntity): String {
        // A new SimpleDateFormat per call because the class isn't thread-safe; Locale.US keeps the
        // digits Western.
        return SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(entity.date) + " " + entity.msg
    }
}
