package com.garbelix.sdk.valdanix

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.valdanix.bean.GPCRuleViolation
import com.garbelix.sdk.valdanix.listener.GPCValdaNixListener
import valdanix.impl.ReportingServiceImpl

/**
 * Reports a player who broke the rules, for the configured game.
 */
class GPCValdaNix {

    /**
     * [userId], [nickname] and [gameServerId] name the reporting player (0: no server);
     * [violation] names the reported one and what was done.
     */
    fun report(userId: String, nickname: String, gameServerId: Int, violation: GPCRuleViolation, listener: GPCValdaNixListener) {
        // Read on each report, so the current game is used; a missing game id becomes "" rather
        // than failing here.
        val gameId = GPCConfigurationManager.sharedInstance().configuration().gameId ?: ""
        ReportingServiceImpl(gameId).report(userId, nickname, gameServerId, violation, listener)
    }
}
