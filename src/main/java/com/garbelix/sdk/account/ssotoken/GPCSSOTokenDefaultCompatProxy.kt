package com.garbelix.sdk.account.ssotoken

import com.garbelix.sdk.account.GPCSessionManager
import com.garbelix.sdk.error.GPCException

/**
 * Takes the token from the current session; [tag] names the calling module in the token request.
 */
abstract class GPCSSOTokenDefaultCompatProxy : GPCSSOTokenCompatProxy {

    abstract val tag: String

    override fun getSSOTokenForWeb(listener: GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener) {
        val session = GPCSessionManager.sharedInstance().currentSession()
        // With no session it fails at once with 115001 and asks no server.
        if (session == null) {
            listener.onComplete(GPCException.exception("115001"), null)
            return
        }
        // tag is handed to the session with the request, and the session's answer is forwarded
        // unchanged.
        session.requestSSOTokenForWeb(tag) { error, token -> listener.onComplete(error, token) }
    }
}
