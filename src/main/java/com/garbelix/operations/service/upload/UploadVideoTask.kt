/*
 * Uploads one video file on the task's executor: excute submits a Runnable and keeps its Future so
 * cancel can stop it, and the Runnable fires onStart with 0, creates the UploadFileService, puts
 * the file info in a single-entry map and calls the upload method for the module name. Service
 * callbacks update progress, result and the completion and failure flags before forwarding to the
 * state listener, so the task's getters reflect the latest report.
 */
package com.garbelix.operations.service.upload

import android.content.Context

import com.garbelix.operations.service.UploadFileService
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.util.LogUtils

import java.util.HashMap

class UploadVideoTask(
        context: Context, uploadFileInfo: UploadFileInfoJ,
        uploadTaskStateListener: UploadStateTaskListener
) : BaseUploadServiceTask(context, uploadFileInfo, uploadTaskStateListener) {

    companion object {
        const val TAG = "UploadVideoTask"
    }

    override fun excute() {
        LogUtils.i(TAG, "excute:${itemId()}")
        val task = this
        // Same flow as image uploads, except that RESOURCE_UPLOAD fails and every other
        // unknown module goes down the LiveChat path.
        future = executorService.submit(Runnable {
            LogUtils.d(BaseUploadTask.TAG, "excute in:${Thread.currentThread().name}")
            task.uploadTaskStateListener.onStart(task, 0f)
            // Created inside the Runnable, so a cancel before it runs only cancels the Future.
            task.uploadFileService = UploadFileService(task.context)

            val listener = object : UploadFileService.UploadFileResponseListener {

                override fun onFailure(e: Exception) {
                    LogUtils.i(TAG, "upload onFailure")
                    // isCompleted is set on failure as well as success; isFailure separates the
                    // two.
                    task.isCompleted = true
                    task.isFailure = true
                    task.uploadTaskStateListener.onFailure(task, e)
                }

                override fun onFileException(code: String) {
                    LogUtils.i(TAG, "upload onFileException")
                    task.isCompleted = true
                    task.isFailure = true
                    task.uploadTaskStateListener.onFileException(task, code)
                }

                override fun onFinished(result: String) {
                    LogUtils.i(TAG, "upload onFinished($result)")
                    task.result = result
                    task.isCompleted = true
                    task.isFailure = false
                    task.uploadTaskStateListener.onFinished(task, result)
                }

                override fun onProgress(progress: Float) {
                    // Each progress value is logged before being stored and forwarded.
                    LogUtils.i(TAG, "progress:$progress")
                    task.progress = progress
                    task.uploadTaskStateListener.onProgress(task, progress)
                }
            }

            // Holds exactly one entry; the key is the form field name the route expects, "img0"
            // for TSH and "upload_filename" otherwise.
            val map = HashMap<String, UploadFileInfoJ>()

            if ("TSH" == task.uploadFileInfo.moduleName) {
                map["img0"] = task.uploadFileInfo
                task.uploadFileForTsh(map, listener)

            } else if ("LiveChat" == task.uploadFileInfo.moduleName) {
                map["upload_filename"] = task.uploadFileInfo
                task.uploadFileForLiveChat(map, listener)

            } else if ("GAME_COMMUNITY" == task.uploadFileInfo.moduleName) {
                map["upload_filename"] = task.uploadFileInfo
                task.uploadFileForCommunity(map, listener)

            } else if ("RESOURCE_UPLOAD" == task.uploadFileInfo.moduleName) {
                // Resource uploads are not handled for videos, so the task is reported as failed
                listener.onFailure(IllegalStateException("Unsupported module: ${task.uploadFileInfo.moduleName}"))
            } else {
                // A null moduleName also lands here, since none of the string comparisons above
                // match null; unlike image tasks, channelIdentify is not checked.
                map["upload_filename"] = task.uploadFileInfo
                task.uploadFileForLiveChat(map, listener)
            }
            LogUtils.d(BaseUploadTask.TAG, "excute out:${Thread.currentThread().name}")
        })
    }
}
