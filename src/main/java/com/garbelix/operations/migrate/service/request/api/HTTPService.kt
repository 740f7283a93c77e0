/*
 * Sends GET requests for the ops services. The path is resolved by LegacyServiceClient, parameters
 * become query values and headers are copied. The call then runs through NetworkExcutor, and its
 * outcome goes to the HTTPServiceCallback on that executor's thread.
 */
package com.garbelix.operations.migrate.service.request.api

import com.garbelix.operations.migrate.service.network.http.HTTPException
import com.garbelix.sdk.service.network.NetworkExcutor
import com.garbelix.sdk.service.network.http.HTTPEngine
import com.garbelix.sdk.service.network.http.request.HTTPRequest
import com.garbelix.sdk.service.request.general.LegacyServiceClient

/**
 * The ops services' calls to the API gateway (paths are put behind its base URL), answered on the
 * network thread.
 */
class HTTPService {

    fun get(path: String, params: Map<*, *>?, headers: Map<String, String>?, callback: HTTPServiceCallback) {
        val request = HTTPRequest()
        request.url = LegacyServiceClient.resolve(path)
        // Keys and values are turned into strings; a null value is sent as an empty string.
        params?.forEach { (k, v) -> request.query[k.toString()] = v?.toString() ?: "" }
        headers?.let { request.headers.putAll(it) }
        NetworkExcutor.execute {
            val response = HTTPEngine.perform(request, emptyList())
            // A code of 0 counts as no answer and is reported as a connection error wrapping the
            // response's error; any other code, error statuses included, goes to onResponse.
            if (response.code == 0) {
                callback.onConnectionError(request, HTTPException(response.error))
            } else {
                callback.onResponse(request, response)
            }
        }
    }
}
