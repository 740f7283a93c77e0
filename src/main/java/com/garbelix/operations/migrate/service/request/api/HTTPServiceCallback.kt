/*
 * Receives the outcome of HTTPService.get: one of the two methods per request, along with the
 * request that was sent.
 */
package com.garbelix.operations.migrate.service.request.api

import com.garbelix.operations.migrate.service.network.http.HTTPException
import com.garbelix.sdk.service.network.http.request.HTTPRequest
import com.garbelix.sdk.service.network.http.response.HTTPResponse

interface HTTPServiceCallback {
    fun onConnectionError(req: HTTPRequest, error: HTTPException)
    fun onResponse(req: HTTPRequest, res: HTTPResponse)
}
