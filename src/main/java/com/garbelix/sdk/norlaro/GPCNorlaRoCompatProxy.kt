package com.garbelix.sdk.norlaro

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy

/**
 * What agreement signing needs from the rest of the SDK: ids, the secret key and a web SSO token.
 */
interface GPCNorlaRoCompatProxy : GPCSSOTokenCompatProxy {
    val gameId: String
    /**
     * May be null; gameId and secretKey may not.
     */
    val userID: String?
    val secretKey: String
}
