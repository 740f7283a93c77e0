/*
 * Declares the rating module's server calls: sending a player's star rating with a feedback type
 * and text, and looking up a distributor's app store for a game. Both answer through listeners
 * rather than return values.
 */
package com.garbelix.sdk.apprating.service

import com.garbelix.sdk.GPCConfiguration
import com.garbelix.sdk.apprating.GPCDistributorAppStore
import com.garbelix.sdk.apprating.GPCFeedbackResultListener
import com.garbelix.sdk.error.GPCException

interface AppRatingService {
    fun feedback(gid: String, userId: String, star: Int, type: String, content: String, listener: GPCFeedbackResultListener)

    fun requestDistributorAppStore(configuration: GPCConfiguration, gameId: String, distributor: String, listener: GPCAppRatingServiceListener)
}

interface GPCAppRatingServiceListener {
    fun onResponse(exception: GPCException, store: GPCDistributorAppStore?)
}
