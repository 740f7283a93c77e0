package com.garbelix.operations.service

import android.content.Context
import com.garbelix.operations.service.net.HTTPRequest

/**
 * What the ops services share: the context, the upload service and new requests.
 */
open class BaseService(val context: Context) {

    /**
     * Created on first use, then shared by everything that uses this service.
     */
    val service: UploadResourceService by lazy { UploadResourceService(context) }

    /**
     * A new request for each call, so each one can be cancelled on its own.
     */
    fun createHTTPRequest(): HTTPRequest = HTTPRequest()
}
