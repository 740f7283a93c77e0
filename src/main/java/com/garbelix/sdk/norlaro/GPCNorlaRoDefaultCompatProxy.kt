/*
 * Supplies the norlaro module's proxy values from the global configuration and the current
 * session, and inherits SSO token handling from GPCSSOTokenDefaultCompatProxy. gameId falls back
 * to an empty string, userID is null when there is no session, and the tag is a fixed string.
 */
package com.garbelix.sdk.norlaro

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.account.GPCSessionManager
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy

/**
 * 同意書等簽署項的默認實現。
 *
 * 如果不需要進行特別的處理，可使用該類作為此模塊對SDK其他模塊的接口對象。
 *
 */
class GPCNorlaRoDefaultCompatProxy : GPCSSOTokenDefaultCompatProxy(),
    GPCNorlaRoCompatProxy {
    override val gameId: String
        get() = GPCConfigurationManager.sharedInstance().configuration().gameId ?: ""

    override val secretKey: String
        get() = GPCConfigurationManager.sharedInstance().configuration().secretKey

    override val userID: String?
        get() = GPCSessionManager.sharedInstance().currentSession()?.userId

    override val tag: String
        get() = "TAG_AGREEMENT_SIGNING"
}
