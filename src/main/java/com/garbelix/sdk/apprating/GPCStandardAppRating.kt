/*
 * Routes three app-rating actions: feedback goes to the rating service with the game and user ids
 * from the compat proxy, the feedback page URL is built only after the proxy supplies an SSO
 * token, and liking opens the distributor's store. Each path answers through the listener it is
 * given.
 */
package com.garbelix.sdk.apprating

import android.content.Context
import android.text.TextUtils
import com.garbelix.sdk.apprating.service.AppRatingService
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.utils.factory.MiscFactory
import com.garbelix.sdk.utils.modules.ModulesManager

class GPCStandardAppRating(
    private val distributorAppStore: GPCDistributorAppStore,
    private val appRatingCompatProxy: GPCAppRatingCompatProxy,
) {
    private val appRatingService: AppRatingService = MiscFactory.getAppRatingService()

    fun feedback(feedback: GPCAppRatingFeedback, listener: GPCFeedbackResultListener) {
        appRatingService.feedback(
            appRatingCompatProxy.gameId,
            appRatingCompatProxy.userId,
            feedback.score,
            feedback.type,
            feedback.content,
            listener
        )
    }

    fun getFeedbackWebPageURL(listener: GPCFeedbackWebPageURLResultListener) {
        // A null or empty token ends with error 310301 and an empty URL. Otherwise the URL joins
        // the configured report-info base, "/score", the game id and the token.
        appRatingCompatProxy.getSSOTokenForWeb { exception, token ->
            if (TextUtils.isEmpty(token)) {
                GPCException.exception("310301", null, null, exception).apply {
                    printReadableUniqueCode()
                    listener.onComplete(this, "")
                }
                return@getSSOTokenForWeb
            }

            val webUrl = ModulesManager.getLocalConfigManager().getWebUrl("report-info")
            GPCException.noneException().apply {
                listener.onComplete(this, "${webUrl.URL()}/score?game_id=${appRatingCompatProxy.gameId}&sso_token=$token")
            }
        }
    }

    fun like(context: Context, listener: GPCAppRatingResultListener) {
        distributorAppStore.openStore(context)
        // Success is reported once openStore returns, and nothing from the store is checked.
        GPCException.noneException().apply {
            listener.onComplete(this)
        }
    }

}
