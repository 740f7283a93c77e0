/*
 * Decides how an app-rating prompt is offered, based on the mode in the status it was built with.
 * requestReview answers at once for a disabled mode. Otherwise it asks the app-rating service for
 * the distributor store, using the shared configuration and the compat proxy's game id, and hands
 * the listener either a standard or a minimized rating object. The compat proxy is read when the
 * request is sent and again when the result arrives, so setCompatProxy must run before
 * requestReview for the new proxy to be used.
 */
package com.garbelix.sdk.apprating

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.apprating.bean.GPCAppRatingMode
import com.garbelix.sdk.apprating.bean.GPCAppRatingStatus
import com.garbelix.sdk.apprating.service.AppRatingService
import com.garbelix.sdk.apprating.service.GPCAppRatingServiceListener
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.utils.factory.MiscFactory

class GPCAppRating(private val appRatingStatus: GPCAppRatingStatus) {
    private val appRatingService: AppRatingService = MiscFactory.getAppRatingService()

    interface GPCAppRatingListener {
        fun onFinish(exception:GPCException, distributorAppStore: GPCDistributorAppStore?)
    }

    interface GPCRequestReviewListener {
        fun onError(exception:GPCException)
        fun onDisabled(status: GPCAppRatingStatus)
        fun onMinimizedModeEnabled(minimizedAppRating: GPCMinimizedAppRating)
        fun onStandardModeEnabled(standardAppRating: GPCStandardAppRating)
    }


    /**
     * Starts as the default proxy; setCompatProxy replaces it, and on success in Standard mode it
     * is passed into GPCStandardAppRating.
     */
    private var compatProxy: GPCAppRatingCompatProxy? = GPCAppRatingDefaultCompatProxy()

    fun getDistributorAppStore(listener: GPCAppRatingListener) {
        // The public entry point always sends an empty store type to the service.
        getDistributorAppStore("", listener)
    }

    fun requestReview(listener: GPCRequestReviewListener) {
        // A disabled mode short-circuits here, so no store request is made.
        if (appRatingStatus.mode == GPCAppRatingMode.Disable) {
            listener.onDisabled(appRatingStatus)
            return
        }
        getDistributorAppStore(object : GPCAppRatingListener {
            override fun onFinish(exception:GPCException, distributorAppStore: GPCDistributorAppStore?) {
                // Success needs both a non-occurred exception and a non-null store; anything else,
                // including a null store with no error, goes to onError.
                if (!exception.isOccurred && distributorAppStore != null) {
                    if (appRatingStatus.mode == GPCAppRatingMode.Standard) {
                        listener.onStandardModeEnabled(GPCStandardAppRating(distributorAppStore,compatProxy!!))
                    } else {
                        // Any mode other than Standard (and Disable, handled above) leads to the
                        // minimized flow.
                        listener.onMinimizedModeEnabled(GPCMinimizedAppRating(distributorAppStore))
                    }
                } else {
                    listener.onError(exception)
                }
            }
        })
    }

    fun setCompatProxy(proxy: GPCAppRatingCompatProxy) {
        compatProxy = proxy
    }

    private fun getDistributorAppStore(type: String, listener: GPCAppRatingListener) {
        appRatingService.requestDistributorAppStore(
            GPCConfigurationManager.sharedInstance().configuration(),
            compatProxy!!.gameId,
            type, object : GPCAppRatingServiceListener {
                override fun onResponse(exception: GPCException, store: GPCDistributorAppStore?) {
                    listener.onFinish(exception,store)
                }
            })
    }
}
