/*
 * Uploads page files to one of three endpoints (tickets, live chat, community), each built from
 * getGeneralUrl and a path. Each upload sends the user, game, SSO token and payload as form fields
 * and every file as a multipart part. It runs through a new net HTTPRequest and passes progress,
 * body or errors to OnUploadResourceListener on the caller's thread. Only the latest request is
 * kept, so cancel reaches only the most recent upload.
 */
package com.garbelix.operations.service

import android.content.Context
import com.garbelix.operations.service.net.HTTPRequest
import com.garbelix.operations.service.net.HTTPResponseForFileUploadListener
import com.garbelix.operations.service.net.MultipartFormDataFile
import com.garbelix.operations.service.net.UploadFileInfoMultipartFormDataFile
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.operations.utils.GAME_COMMUNITY_IMAGE_UPLOAD_MESSAGE
import com.garbelix.operations.utils.UPLOAD_IMAGE
import com.garbelix.operations.utils.UPLOAD_IMAGE_FOR_LIVE_CHAT
import com.garbelix.operations.utils.URL_COMMUNITY
import com.garbelix.operations.utils.URL_CS_TICKET
import com.garbelix.operations.utils.URL_LIVECHAT
import com.garbelix.operations.utils.getGeneralUrl
import com.garbelix.sdk.error.GPCException

/**
 * Sends the pages' files to the ticket, live-chat and community servers.
 */
class UploadResourceService(private val context: Context) {

    /**
     * onFailure covers transport and HTTP errors; onFileException covers a file that is missing,
     * unreadable or too large, and then nothing is sent.
     */
    interface OnUploadResourceListener {
        fun onProgress(progress: Float)
        fun onFinished(responseData: String?)
        fun onFailure(e: GPCException?)
        fun onFileException(e: GPCException?)
    }

    /**
     * Volatile so a cancel from another thread sees the request set by a running upload.
     */
    @Volatile
    private var request: HTTPRequest? = null

    fun cancel() {
        // Does nothing before the first upload.
        request?.cancel()
    }

    fun uploadFileForTSH(userId: String, gameId: String, ssoToken: String, files: HashMap<String, UploadFileInfoJ>, payload: String, listener: OnUploadResourceListener) {
        upload(getGeneralUrl(URL_CS_TICKET) + UPLOAD_IMAGE, userId, gameId, ssoToken, files, payload, listener)
    }

    fun uploadFileForLiveChat(userId: String, gameId: String, ssoToken: String, files: HashMap<String, UploadFileInfoJ>, payload: String, listener: OnUploadResourceListener) {
        upload(getGeneralUrl(URL_LIVECHAT) + UPLOAD_IMAGE_FOR_LIVE_CHAT, userId, gameId, ssoToken, files, payload, listener)
    }

    fun uploadFileForCommunity(userId: String, gameId: String, ssoToken: String, files: HashMap<String, UploadFileInfoJ>, payload: String, listener: OnUploadResourceListener) {
        upload(getGeneralUrl(URL_COMMUNITY) + GAME_COMMUNITY_IMAGE_UPLOAD_MESSAGE, userId, gameId, ssoToken, files, payload, listener)
    }

    private fun upload(url: String, userId: String, gameId: String, ssoToken: String, files: HashMap<String, UploadFileInfoJ>, payload: String, listener: OnUploadResourceListener) {
        val entity = hashMapOf("user_id" to userId, "game_id" to gameId, "sso_token" to ssoToken, "payload" to payload)
        val parts = HashMap<String, MultipartFormDataFile>()
        // The keys of files become the part names.
        files.forEach { (name, info) -> parts[name] = UploadFileInfoMultipartFormDataFile(info) }
        val http = HTTPRequest()
        request = http
        // Limit 0 turns off the size check. No headers are sent, and the new request has no
        // sampling or quality set, so files go unchanged.
        http.post(context, url, HashMap(), entity, parts, 0, object : HTTPResponseForFileUploadListener {
            override fun onProgress(progress: Float) = listener.onProgress(progress)
            override fun onResponse(responseData: String) = listener.onFinished(responseData)
            // Every transport failure is reported under the same code, whatever the exception.
            override fun onFailure(exception: Exception) = listener.onFailure(GPCException.exception("100400"))
            // File errors keep the code HTTPRequest gave, such as FILE_NOT_FOUND.
            override fun onFileException(code: String) = listener.onFileException(GPCException.exception(code))
        })
    }
}
