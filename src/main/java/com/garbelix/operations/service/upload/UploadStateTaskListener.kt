/*
 * Declares the callbacks an upload task reports through: start, progress, and the finished,
 * failure and file-exception outcomes, each given the task.
 */
package com.garbelix.operations.service.upload

interface UploadStateTaskListener {

    fun onStart(uploadTask: UploadTask, progress: Float)

    fun onProgress(uploadTask: UploadTask, progress: Float)

    fun onFailure(uploadTask: UploadTask, e: Exception)

    fun onFinished(uploadTask: UploadTask, result: String)

    fun onFileException(uploadTask: UploadTask, code: String)
}
