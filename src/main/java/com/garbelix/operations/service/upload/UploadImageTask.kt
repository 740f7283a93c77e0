/*
 * Uploads one file on the task's executor by choosing an upload route from the module name and
 * forwarding the service's callbacks to the state listener. excute submits a Runnable and keeps
 * its Future for cancel; the Runnable fires onStart with 0, creates the UploadFileService, builds
 * a single-entry map keyed by the form field each route expects and calls the matching upload
 * method. Each callback updates progress, result or the completion and failure flags before
 * forwarding, so the task's getters match the latest report.
 */
package com.garbelix.operations.service.upload

import android.content.Context
import android.text.TextUtils

import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.service.UploadFileService
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.util.LogUtils

class UploadImageTask(
        context: Context, uploadFileInfo: UploadFileInfoJ,
        uploadTaskStateListener: UploadStateTaskListener
) : BaseUploadServiceTask(context, uploadFileInfo, uploadTaskStateListener) {

    override fun excute() {
        LogUtils.i(TAG, "excute:${itemId()}")
        val task = this
        future = executorService.submit(Runnable {
            LogUtils.d(TAG, "excute in:${Thread.currentThread().name}")
            task.uploadTaskStateListener.onStart(task, 0f)
            // The service exists only once the Runnable runs; a cancel before that finds it null
            // and only cancels the Future.
            task.uploadFileService = UploadFileService(task.context)

            val listener = object : UploadFileService.UploadFileResponseListener {

                override fun onFailure(e: Exception) {
                    LogUtils.i(TAG, "upload onFailure")
                    // Every outcome sets isCompleted; isFailure tells failures apart from
                    // onFinished.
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
                    task.progress = progress
                    task.uploadTaskStateListener.onProgress(task, progress)
                }
            }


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
                map["file"] = task.uploadFileInfo
                val type = task.uploadFileInfo.type
                if (CompatProxyManager.sharedInstance().proxy != null) {
                    // With a proxy, the upload starts inside the token callback; a null token
                    // becomes an empty string and errorCode is only logged, so the upload proceeds
                    // regardless.
                    CompatProxyManager.sharedInstance().proxy.getSSOTokenForWeb { errorCode, token ->
                        LogUtils.i(TAG, "errorCode:$errorCode")
                        task.uploadFileService!!.uploadResourceImage(type, token ?: "", map, 0, listener)
                    }
                } else {
                    LogUtils.e(TAG, "CompactProxy is null.Please set Proxy!!")
                    // Without a proxy the resource upload still runs, with an empty token.
                    task.uploadFileService!!.uploadResourceImage(type, "", map, 0, listener)
                }
            } else {
                // An unknown module with a non-empty channelIdentify starts no upload, so the
                // task is reported as failed.
                if (TextUtils.isEmpty(task.uploadFileInfo.channelIdentify)){
                    // A null or empty channelIdentify, as TextUtils.isEmpty counts it, sends
                    // unknown modules down the LiveChat route.
                    map["upload_filename"] = task.uploadFileInfo
                    task.uploadFileForLiveChat(map, listener)
                } else {
                    // Failing through the listener sets isCompleted and isFailure and notifies the
                    // state listener exactly like a service failure.
                    listener.onFailure(IllegalStateException("Unsupported module: ${task.uploadFileInfo.moduleName}"))
                }
            }
            LogUtils.d(TAG, "excute out:${Thread.currentThread().name}")
        })
    }
}
