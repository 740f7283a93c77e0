/*
 * Holds the shared state behind one upload task: the file info and state listener it was built
 * with, the Future of its submitted work, its UploadFileService, and progress, completion and
 * result fields that upload callbacks write and the UploadTask getters read back. Cancelling stops
 * both the Future and the service.
 */
package com.garbelix.operations.service.upload

import android.content.Context

import com.garbelix.operations.service.UploadFileService
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.operations.utils.ExcutorUtils
import com.garbelix.util.LogUtils

import java.util.concurrent.Future

abstract class BaseUploadTask(
        val context: Context,
        val uploadFileInfo: UploadFileInfoJ,
        val uploadTaskStateListener: UploadStateTaskListener
        ) : UploadTask {

    companion object {
        const val TAG = "BaseUploadTask"
    }

    var future: Future<*>? = null
    var uploadFileService: UploadFileService? = null

    var executorService = ExcutorUtils.instanceExecutorService()
    var progress: Float = 0f
    var isCompleted: Boolean = false
    var isFailure: Boolean = false
    var result: String = ""

    /**
     * Cancel errors are logged and swallowed, so UploadFileManager.clear keeps cancelling the
     * remaining tasks after one of them throws.
     */
    override fun cancel() {
        try {
            if (future != null && !future!!.isCancelled && !future!!.isDone) {
                future?.cancel(true)
            }
            if (uploadFileService != null) {
                uploadFileService!!.cancel()
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "cancel error")
        }
    }

    override fun fileId(): Long {
        return uploadFileInfo.id
    }

    /**
     * A null uploadId becomes "", so UploadFileManager treats such a task as having id "" when it
     * matches ids.
     */
    override fun id(): String {
        return uploadFileInfo.uploadId ?: ""
    }

    override fun isComplete(): Boolean {
        return isCompleted
    }

    override fun itemId(): String {
        return uploadFileInfo.itemId ?: ""
    }

    override fun path(): String {
        return uploadFileInfo.absoluteFileSystemPath ?: ""
    }

    override fun progress(): Float {
        return progress
    }

    override fun result(): String {
        return result
    }
}
