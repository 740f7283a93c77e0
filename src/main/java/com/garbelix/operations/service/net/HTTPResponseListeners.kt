/*
 * Callbacks for a file upload: progress, the server's reply, a failure exception or a file error
 * code; the parts variant also reports each finished part.
 */
package com.garbelix.operations.service.net

interface HTTPResponseForFileUploadListener {
    fun onProgress(progress: Float)
    fun onResponse(responseData: String)
    fun onFailure(exception: Exception)
    fun onFileException(code: String)
}

interface HTTPResponseForFilePartsUploadListener {
    fun onProgress(progress: Float)
    fun onPartFinish(currentIndex: Int, totalSize: Int)
    fun onResponse(responseData: String)
    fun onFailure(exception: Exception)
    fun onFileException(code: String)
}
