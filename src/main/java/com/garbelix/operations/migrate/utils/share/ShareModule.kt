/*
 * Opens the system chooser to share an image's URL as plain text, with the title as both subject
 * and chooser title.
 */
package com.garbelix.operations.migrate.utils.share

import android.content.Context
import android.content.Intent
import com.garbelix.sdk.utils.modules.ModulesManager

/**
 * Shares a picture's address through the system share sheet.
 */
class ShareModule(private val context: Context?) {

    fun shareImage(title: String?, url: String, listener: OnShareResultListener) {
        // Without a context the SDK's module context is used; starting an activity from a
        // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        val ctx = context ?: ModulesManager.getContext()
        try {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, url)
            ctx.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            // Success means only that the chooser opened, not that anything was shared.
            listener.onSuccess()
        } catch (e: Exception) {
            listener.onFailed(e.message ?: "share failed")
        }
    }
}
