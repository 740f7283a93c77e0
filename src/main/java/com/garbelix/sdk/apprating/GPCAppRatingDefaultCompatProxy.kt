package com.garbelix.sdk.apprating

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.account.GPCSessionManager
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy

/**
 * The rating module's default link to the SDK: the configured game and the current session.
 */
class GPCAppRatingDefaultCompatProxy : GPCSSOTokenDefaultCompatProxy(), GPCAppRatingCompatProxy {
    /**
     * Both are read again on each access, so they follow config and session changes. They are ""
     * when unset.
     */
    override val gameId: String
        get() = GPCConfigurationManager.sharedInstance().configuration().gameId ?: ""

    override val userId: String
        get() = GPCSessionManager.sharedInstance().currentSession()?.userId ?: ""

    override val tag: String
        get() = "TAG_APP_RATING"
}
