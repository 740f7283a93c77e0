/*
 * Turns file uploads into calls on a single UploadFileResponseListener, whatever lower-level
 * callback each path uses. uploadFileByParts and uploadResourceImage build an HTTPRequest
 * directly: the first posts one file in parts with an upload token, the second posts a map of
 * images after defaulting sample size, quality and size limit. The community, TSH and live-chat
 * uploads hand off to the inherited service and adapt its GPCException callbacks. inSampleSize and
 * quality are instance state read only when uploadResourceImage runs, so the setters must be
 * called before it. cancel stops both the inherited service and the stored request.
 */
package com.garbelix.operations.service

import android.content.Context
import android.text.TextUtils

import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.sdk.error.GPCException
import com.garbelix.operations.service.net.AbsoluteFileSystemPathMultipartFormDataFile
import com.garbelix.operations.service.net.HTTPRequest
import com.garbelix.operations.service.net.HTTPResponseForFileUploadListener
import com.garbelix.operations.service.net.HTTPResponseForFilePartsUploadListener
import com.garbelix.operations.service.net.MultipartFormDataFile
import com.garbelix.operations.service.net.UploadFileInfoMultipartFormDataFile
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.util.LogUtils
import com.garbelix.operations.utils.uploadImageForResource

class UploadFileService(context: Context) : BaseService(context) {
    /**
     * The common callback set every upload method forwards to. onFinished gets the response body,
     * and onFileException gets a code string.
     */
    interface UploadFileResponseListener {
        fun onProgress(progress: Float)

        fun onFinished(response: String)

        fun onFailure(e: Exception)

        fun onFileException(code: String)
    }

    /**
     * Zero means unset, and uploadResourceImage then sends DEFAULT_INSAMPLESIZE (2).
     */
    private var inSampleSize: Int = 0

    /**
     * Zero means unset, and uploadResourceImage then sends DEFAULT_QUALITY (90).
     */
    private var quality: Int = 0

    /**
     * Set only by uploadResourceImage. The request built in uploadFileByParts is not kept here, so
     * cancel reaches it only through whatever the inherited service does.
     */
    private var httpRequest: HTTPRequest? = null

    fun setInSampleSize(inSampleSize: Int) {
        this.inSampleSize = inSampleSize
    }

    fun setQuality(quality: Int) {
        this.quality = quality
    }

    /**
     * Keeps the same keys and skips null entries; a null map yields an empty map. Internal files
     * are sent by absolute path and type, and other files are wrapped whole.
     */
    private fun transform(inputFile: Map<String, UploadFileInfoJ?>?): HashMap<String, MultipartFormDataFile> {
        val map: HashMap<String, MultipartFormDataFile> = hashMapOf()
        if (inputFile != null) {
            for (it in inputFile.keys) {
                val uploadFileInfoJ: UploadFileInfoJ? = inputFile[it]
                if (uploadFileInfoJ != null) {
                    map[it] =
                            if (uploadFileInfoJ.isInternalFile)
                                AbsoluteFileSystemPathMultipartFormDataFile(
                                        uploadFileInfoJ.absoluteFileSystemPath, uploadFileInfoJ.type
                                )
                            else
                                UploadFileInfoMultipartFormDataFile(uploadFileInfoJ)
                }
            }
        }
        return map
    }

    fun cancel() {
        // Any Exception from either cancel is logged and not rethrown. If service.cancel throws,
        // httpRequest is not cancelled.
        try {
            service.cancel()
            httpRequest?.cancel()
        } catch (e: Exception) {
            LogUtils.e(TAG, "", e)
        }
    }

    /**
     * Sends no extra headers. The form fields carry the upload token and name the control as
     * "upload_filename".
     */
    fun uploadFileByParts(uploadUrl: String, token: String, file: UploadFileInfoJ, uploadResponseListener: UploadFileResponseListener) {
        val headers = HashMap<String, String>()
        val entity: MutableMap<String, String> = HashMap()
        entity["upload_token"] = token
        entity["ctrl_name"] = "upload_filename"

        val formDataFile: MultipartFormDataFile = if (file.isInternalFile)
            AbsoluteFileSystemPathMultipartFormDataFile(
                    file.absoluteFileSystemPath, file.type
            )
        else
            UploadFileInfoMultipartFormDataFile(file)

        createHTTPRequest().post(context, uploadUrl, headers, entity, formDataFile, object : HTTPResponseForFilePartsUploadListener {
            // Byte-level progress is ignored, so the listener hears only from finished parts.
            override fun onProgress(progress: Float) {}

            override fun onPartFinish(currentIndex: Int, totalSize: Int) {
                // Part progress is mapped into the range 10..100
                val progress = 10 + (currentIndex + 1).toDouble() / (totalSize * 1.0) * 100 * 0.9
                uploadResponseListener.onProgress(progress.toFloat())
            }

            override fun onResponse(responseData: String) {
                LogUtils.d(TAG, "responseData:$responseData")
                uploadResponseListener.onFinished(responseData)
            }

            override fun onFailure(exception: Exception) {
                uploadResponseListener.onFailure(exception)
            }

            override fun onFileException(code: String) {
                uploadResponseListener.onFileException(code)
            }
        })
    }

    fun uploadResourceImage(
            type: String, ssoToken: String, path: Map<String, UploadFileInfoJ?>?,
            limitSize: Int, uploadResponseListener: UploadFileResponseListener
    ) {
        // Nulls and internal/external choice are resolved here, before the request is built.
        val files = transform(path)
        val headers = HashMap<String, String>()
        val entity: MutableMap<String, String> = HashMap()
        entity["usage"] = type
        entity["sso_token"] = ssoToken
        // The game id comes from the shared compat proxy rather than from the caller.
        entity["game_id"] = CompatProxyManager.sharedInstance().proxy.gameId

        // Stored before posting so cancel can reach this request.
        httpRequest = createHTTPRequest()
        httpRequest!!.setInSampleSize(if (inSampleSize == 0) DEFAULT_INSAMPLESIZE else inSampleSize)
        httpRequest!!.setQuality(if (quality == 0) DEFAULT_QUALITY else quality)
        // A limitSize of 0 falls back to MAX_SIZE, 5 * 1024 = 5120.
        httpRequest!!.post(context, uploadImageForResource(), headers, entity, files,
                if (limitSize == 0) MAX_SIZE else limitSize,
                object : HTTPResponseForFileUploadListener {
                    override fun onProgress(progress: Float) {
                        uploadResponseListener.onProgress(progress)
                    }

                    override fun onResponse(responseData: String) {
                        uploadResponseListener.onFinished(responseData)
                    }

                    override fun onFailure(exception: Exception) {
                        uploadResponseListener.onFailure(exception)
                    }

                    override fun onFileException(code: String) {
                        uploadResponseListener.onFileException(code)
                    }
                })
    }


    /**
     * The three resource uploads differ only in which service method they call. Each maps a null
     * response to "" and a file error to its code text.
     */
    fun uploadFileForCommunity(userId: String, gameId: String, ssoToken: String, files: HashMap<String, UploadFileInfoJ>, payload: String, uploadResponseListener: UploadFileResponseListener) {
        service.uploadFileForCommunity(userId, gameId, ssoToken, files, payload,
                object : UploadResourceService.OnUploadResourceListener {
                    override fun onProgress(progress: Float) {
                        uploadResponseListener.onProgress(progress)
                    }

                    override fun onFinished(responseData: String?) {
                        // A null body is passed on as an empty string, so the listener never gets
                        // null.
                        uploadResponseListener.onFinished(responseData ?: "")
                    }

                    override fun onFailure(e: GPCException?) {
                        // Expects a non-null exception. A null one throws NullPointerException
                        // from !!.
                        uploadResponseListener.onFailure(e!!.createException())
                    }

                    override fun onFileException(e: GPCException?) {
                        // A null exception is passed on as the text "null".
                        uploadResponseListener.onFileException("${e?.code}")
                    }
                })
    }

    fun uploadFileForTSH(userId: String, gameId: String, ssoToken: String, files: HashMap<String, UploadFileInfoJ>, payload: String, uploadResponseListener: UploadFileResponseListener) {
        service.uploadFileForTSH(userId, gameId, ssoToken, files, payload,
                object : UploadResourceService.OnUploadResourceListener {
                    override fun onProgress(progress: Float) {
                        uploadResponseListener.onProgress(progress)
                    }

                    override fun onFinished(responseData: String?) {
                        // The TSH path applies the same null-to-empty rule for the body.
                        uploadResponseListener.onFinished(responseData ?: "")
                    }

                    override fun onFailure(e: GPCException?) {
                        // Converts the GPCException into a plain Exception for the listener.
                        uploadResponseListener.onFailure(e!!.createException())
                    }

                    override fun onFileException(e: GPCException?) {
                        uploadResponseListener.onFileException("${e?.code}")
                    }
                })
    }

    fun uploadFileForLiveChat(userId: String, gameId: String, ssoToken: String, files: HashMap<String, UploadFileInfoJ>, payload: String, uploadResponseListener: UploadFileResponseListener) {
        service.uploadFileForLiveChat(userId, gameId, ssoToken, files, payload,
                object : UploadResourceService.OnUploadResourceListener {
                    override fun onProgress(progress: Float) {
                        uploadResponseListener.onProgress(progress)
                    }

                    override fun onFinished(responseData: String?) {
                        // The live-chat path applies the same null-to-empty rule for the body.
                        uploadResponseListener.onFinished(responseData ?: "")
                    }

                    override fun onFailure(e: GPCException?) {
                        // A non-null exception is required here as in the other two uploads.
                        uploadResponseListener.onFailure(e!!.createException())
                    }

                    override fun onFileException(e: GPCException?) {
                        uploadResponseListener.onFileException("${e?.code}")
                    }
                })
    }


    private fun getFirstFileName(path: Map<String, String>?): String {
        var firstFileName = ""
        if (path != null) {
            for (it in path.keys) {
                val fileName = path[it]
                if (!TextUtils.isEmpty(fileName)) {
                    firstFileName = fileName!!
                }
            }
        }
        return firstFileName
    }

    companion object {
        /**
         * Applied only when uploadResourceImage gets a limitSize of 0.
         */
        const val MAX_SIZE = 5 * 1024
        const val DEFAULT_INSAMPLESIZE = 2
        const val DEFAULT_QUALITY = 90
        internal const val TAG = "TSHUploadFileService"
    }


}
