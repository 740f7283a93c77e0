/*
 * Asks the server, through HTTPService, which customer-service panel the player goes to, and
 * reports the outcome to OnGotoForwardResultCallback on the network thread. A connection failure
 * passes on the HTTP error. An answer is parsed as the SDK's general envelope, whose data must
 * hold a type string and may hold a mode.
 */
package com.garbelix.operations.service

import com.garbelix.operations.migrate.service.network.http.HTTPException
import com.garbelix.operations.migrate.service.request.api.HTTPService
import com.garbelix.operations.service.bean.GotoForwardResult
import com.garbelix.sdk.bean.GPCGeneralResponse
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.service.network.http.request.HTTPRequest
import com.garbelix.sdk.service.network.http.response.HTTPResponse
import com.garbelix.util.LogUtils
import org.json.JSONObject

/**
 * Asks the server which customer-service panel the player goes to.
 */
class CSServiceImpl {

    fun gotoForward(gameId: String?, ssoToken: String?, callback: OnGotoForwardResultCallback) {
        // Null ids are sent as empty strings rather than left out.
        val params = mapOf("game_id" to (gameId ?: ""), "sso_token" to (ssoToken ?: ""))
        HTTPService().get(GOTO_FORWARD, params, null, object : com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback {
            override fun onConnectionError(req: HTTPRequest, error: HTTPException) {
                callback.onResult(error.error, null)
            }

            override fun onResponse(req: HTTPRequest, res: HTTPResponse) {
                try {
                    val response = GPCGeneralResponse.generator(res.body.string)
                    // A failure reported by the server passes on the envelope's own error.
                    if (!response.isSuccess) {
                        callback.onResult(response.createException(), null)
                        return
                    }
                    val data = JSONObject(response.data)
                    // mode is 0 when absent; a missing type throws and ends in the parse error.
                    callback.onResult(GPCException.noneException(), GotoForwardResult(data.getString("type"), data.optInt("mode")))
                } catch (e: Exception) {
                    LogUtils.e(TAG, "gotoForward", e)
                    callback.onResult(GPCException.exception(ERROR_PARSE), null)
                }
            }
        })
    }

    companion object {
        const val TAG = "CSServiceImpl"
        const val GOTO_FORWARD = "/ops/cs/goto/forward"
        const val ERROR_PARSE = "100501"
    }
}
