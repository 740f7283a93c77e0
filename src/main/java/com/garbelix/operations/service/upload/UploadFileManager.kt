/*
 * Keeps a process-wide list of upload tasks: uploadFile picks a video or image task by type, adds
 * it and starts it, and the remaining methods find tasks by their id() string to cancel them or
 * report paths, file ids and state. Tasks leave the list only through cancel or clear.
 */
package com.garbelix.operations.service.upload

import android.content.Context
import android.text.TextUtils

import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.util.LogUtils

class UploadFileManager {

    private val uploadTasks: ArrayList<UploadTask> = ArrayList()

    companion object {
        const val TAG = "UploadFileManager"

        private var instance: UploadFileManager? = null

        // @Synchronized locks the companion object, so concurrent first calls cannot create two
        // instances.
        @Synchronized
        fun sharedInstance(): UploadFileManager {
            if (instance == null) {
                instance = UploadFileManager()
            }
            return instance!!
        }

    }

    /**
     * Only the first task whose id matches is cancelled and removed; breaking right after remove
     * stops the for-each loop from touching its iterator again after the list changed. An unknown
     * id does nothing.
     */
    fun cancel(taskId: String) {
        for (task in uploadTasks) {
            if (TextUtils.equals(task.id(), taskId)) {
                LogUtils.d(TAG, "upload task cancel id:$taskId")
                task.cancel()
                uploadTasks.remove(task)
                break
            }
        }
    }

    fun clear() {
        for (task in uploadTasks) {
            task.cancel()
        }
        uploadTasks.clear()
    }

    fun getAllTaskState(): ArrayList<TaskState> {
        val taskStates = arrayListOf<TaskState>()
        for (task in uploadTasks) {
            taskStates.add(
                    TaskState(task.id(), task.itemId(), task.id(), task.progress(),
                            task.isComplete(), task.result(), task.path())
            )
        }
        return taskStates
    }

    fun getTaskSize(): Int {
        return uploadTasks.size
    }

    /**
     * Returns the file id of the last matching task, or 0 when none matches.
     */
    fun getUploadingFileId(taskId: String): Long {
        var fileId = 0L
        for (task in uploadTasks) {
            if (TextUtils.equals(taskId, task.id())) {
                fileId = task.fileId()
            }
        }
        return fileId
    }

    fun getUploadingFiles(): ArrayList<String> {
        val filePaths = ArrayList<String>()
        for (task in uploadTasks) {
            filePaths.add(task.path())
        }
        return filePaths
    }

    /**
     * Listeners pair with infos by index, so the listener list needs at least as many entries as
     * infos.
     */
    fun uploadFile(context: Context, infos: ArrayList<UploadFileInfoJ>, uploadStateTaskListeners: ArrayList<UploadStateTaskListener>) {
        var i = 0
        for (tmpInfo in infos) {
            uploadFile(context, tmpInfo, uploadStateTaskListeners[i])
            i++
        }
    }

    fun getUploadingFile(taskId: String): String {
        var path = ""
        for (task in uploadTasks) {
            if (TextUtils.equals(taskId, task.id())) {
                path = task.path()
            }
        }
        return path
    }

    fun uploadFile(context: Context, info: UploadFileInfoJ, uploadStateTaskListener: UploadStateTaskListener) {
        // Only a type of exactly "video" picks a video task; a null or any other type gets an
        // image task.
        val task = if ("video" == info.type) {
            UploadVideoTask(context, info, uploadStateTaskListener)
        } else {
            UploadImageTask(context, info, uploadStateTaskListener)
        }
        uploadTasks.add(task)
        task.excute()
    }


}
