package com.garbelix.sdk.apprating

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy

/**
 * What the rating module needs from the rest of the SDK: the game, the player and a web SSO token.
 */
interface GPCAppRatingCompatProxy : GPCSSOTokenCompatProxy {
    /**
     * The default proxy gives "" for both when there is no configured game or no session.
     */
    val gameId: String
    val userId: String
}
