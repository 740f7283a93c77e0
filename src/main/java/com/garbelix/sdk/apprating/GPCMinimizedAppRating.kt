/*
 * Runs the minimized rating flow: goRating shows the store confirmation and turns the user's
 * choice into a single onComplete call. Confirming reports a non-occurred exception just before
 * the store opens, and declining reports an exception built from a fixed code.
 */
package com.garbelix.sdk.apprating

import android.content.Context
import com.garbelix.sdk.error.GPCException

class GPCMinimizedAppRating(private val distributorAppStore: GPCDistributorAppStore) {

    fun goRating(context: Context, listener: GPCAppRatingResultListener) {
        distributorAppStore.openStoreWithConfirmation(context, object : GPCDistributorAppStore.AppRatingConfirmationListener{
            override fun onOK() {
                val exception = GPCException.noneException()
                listener.onComplete(exception)
            }

            // Dismissing the dialog without pressing a button reaches neither callback, so
            // onComplete is not called.
            override fun onCancel() {
                val exception = GPCException.exception("310104")
                listener.onComplete(exception)
            }

        })

    }

}
