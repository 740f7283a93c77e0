/*
 * Uploads files one per request with UploadFileRequest, on the caller's thread. Every part is
 * prepared first. Its path must name a file, and images are decoded with inSampleSize and
 * re-encoded as JPEG in the cache directory when either setting is positive. The result is then
 * checked against the size limit. cancel only sets a flag that the upload callbacks and the final
 * report check.
 */
package com.garbelix.operations.service.net

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.garbelix.operations.utils.Constant
import com.garbelix.util.LogUtils
import com.garbelix.util.UploadFileRequest
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * A multipart upload of the pages' files (on [UploadFileRequest]), run on the caller's thread.
 * Images can be scaled down (inSampleSize) and re-encoded (quality) first; limit is in KB.
 */
class HTTPRequest {
    private var inSampleSize = 0
    private var quality = 0

    /**
     * Volatile so a cancel from another thread is seen by the callbacks of a running upload.
     */
    @Volatile
    private var cancelled = false

    fun setInSampleSize(inSampleSize: Int) {
        this.inSampleSize = inSampleSize
    }

    fun setQuality(quality: Int) {
        this.quality = quality
    }

    fun cancel() {
        cancelled = true
    }

    fun post(context: Context, url: String, headers: Map<String, String>, entity: Map<String, String>,
             files: Map<String, MultipartFormDataFile>, limit: Int, listener: HTTPResponseForFileUploadListener) {
        // All parts are prepared before any is sent, so one bad file ends the call with
        // onFileException and nothing is uploaded.
        val prepared = mutableListOf<File>()
        for ((_, part) in files) {
            prepared.add(prepare(context, part, limit) { listener.onFileException(it) } ?: return)
        }
        var failed = false
        var body: String? = null
        // body keeps the last answer, so only the final file's response reaches onResponse; the
        // first failure stops the loop.
        for (file in prepared) {
            send(url, file, entity, { listener.onProgress(it) }, { body = it }, {
                failed = true
                listener.onFailure(it)
            })
            if (failed) return
        }
        // No onResponse after cancel, and no callback at all when files is empty.
        if (!cancelled) body?.let { listener.onResponse(it) }
    }

    /**
     * Sends one part with no size limit; on success it reports part 0 of 1 finished, then the
     * body.
     */
    fun post(context: Context, url: String, headers: Map<String, String>, entity: Map<String, String>,
             part: MultipartFormDataFile, listener: HTTPResponseForFilePartsUploadListener) {
        val file = prepare(context, part, 0) { listener.onFileException(it) } ?: return
        send(url, file, entity, { listener.onProgress(it) }, {
            listener.onPartFinish(0, 1)
            listener.onResponse(it)
        }, { listener.onFailure(it) })
    }

    private fun prepare(context: Context, part: MultipartFormDataFile, limit: Int, fileException: (String) -> Unit): File? {
        var file = part.path?.let { File(it) }
        if (file == null || !file.isFile) {
            fileException(Constant.Error.FILE_NOT_FOUND)
            return null
        }
        // Videos are never re-encoded, and images only when sampling or quality is set. With
        // inSampleSize 2 and quality 0, width and height are halved and the JPEG is written at
        // quality 100.
        if ("video" != part.type && (inSampleSize > 0 || quality > 0)) {
            val options = BitmapFactory.Options()
            options.inSampleSize = if (inSampleSize > 0) inSampleSize else 1
            val bitmap = BitmapFactory.decodeFile(file.path, options)
            // decodeFile gives null for data it cannot read as an image.
            if (bitmap == null) {
                fileException(Constant.Error.FILE_UNREADABLE)
                return null
            }
            val out = File(context.cacheDir, "ops_upload_" + file.nameWithoutExtension + ".jpg")
            FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, if (quality > 0) quality else 100, it) }
            file = out
        }
        // limit is in KB and is checked after any re-encoding: limit 500 rejects files above
        // 512000 bytes.
        if (limit > 0 && file.length() > limit * 1024L) {
            fileException(Constant.Error.FILE_TOO_LARGE)
            return null
        }
        return file
    }

    private fun send(url: String, file: File, entity: Map<String, String>, progress: (Float) -> Unit,
                     response: (String) -> Unit, failure: (Exception) -> Unit) {
        // Set by onFinish; if upload returns without calling it, the send counts as failed.
        var answered = false
        LogUtils.d(TAG, "upload ${file.name} to $url")
        UploadFileRequest.upload(url, file, entity, object : UploadFileRequest.FileUploadListener {
            override fun onProgress(bytesWritten: Long, p: Double) {
                // p is scaled by 100, so 0.42 reports 42.0.
                if (!cancelled) progress((p * 100).toFloat())
            }

            override fun onFinish(responseCode: Int, body: String, headMap: MutableMap<String, MutableList<String>>?) {
                answered = true
                if (cancelled) return
                // Only 2xx answers count as responses; any other code fails with the status in the
                // message.
                if (responseCode in 200..299) response(body) else failure(IOException("HTTP $responseCode"))
            }
        })
        // Relies on upload calling onFinish before it returns; a cancelled send reports nothing.
        if (!answered && !cancelled) {
            failure(IOException("upload to $url failed"))
        }
    }

    companion object {
        const val TAG = "OpsHTTPRequest"
    }
}
