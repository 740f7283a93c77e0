/*
 * Uploads a task's files to one of three endpoints once a web SSO token has arrived. Every public
 * method goes through withToken, which asks the host proxy for the token and, in its callback,
 * calls the upload service with the proxy's user and game ids, the token, the file map, the
 * channel payload and the listener.
 */
package com.garbelix.operations.service.upload

import android.content.Context
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.service.UploadFileService
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ

/**
 * An upload task that asks the host for a web SSO token and then sends the file to the server of
 * its module.
 */
abstract class BaseUploadServiceTask(
    context: Context,
    uploadFileInfo: UploadFileInfoJ,
    uploadTaskStateListener: UploadStateTaskListener
) : BaseUploadTask(context, uploadFileInfo, uploadTaskStateListener) {

    fun uploadFileForTsh(map: HashMap<String, UploadFileInfoJ>, listener: UploadFileService.UploadFileResponseListener) {
        withToken { userId, gameId, token -> uploadFileService!!.uploadFileForTSH(userId, gameId, token, map, payload(), listener) }
    }

    fun uploadFileForLiveChat(map: HashMap<String, UploadFileInfoJ>, listener: UploadFileService.UploadFileResponseListener) {
        withToken { userId, gameId, token -> uploadFileService!!.uploadFileForLiveChat(userId, gameId, token, map, payload(), listener) }
    }

    fun uploadFileForCommunity(map: HashMap<String, UploadFileInfoJ>, listener: UploadFileService.UploadFileResponseListener) {
        withToken { userId, gameId, token -> uploadFileService!!.uploadFileForCommunity(userId, gameId, token, map, payload(), listener) }
    }

    /**
     * A null channel identifier is sent as an empty payload.
     */
    private fun payload(): String = uploadFileInfo.channelIdentify ?: ""

    private fun withToken(upload: (String, String, String) -> Unit) {
        val proxy = CompatProxyManager.sharedInstance().proxy
        // The user and game ids are read when the token arrives, not when the upload was asked
        // for; a null token is passed on as an empty string.
        proxy.getSSOTokenForWeb { _, token -> upload(proxy.userId, proxy.gameId, token ?: "") }
    }
}
