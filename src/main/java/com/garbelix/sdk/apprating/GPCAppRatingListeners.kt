/*
 * Callbacks for the rating, feedback and feedback-page requests; each reports a GPCException whose
 * none value, an empty code, marks success.
 */
package com.garbelix.sdk.apprating

import com.garbelix.sdk.error.GPCException

interface GPCAppRatingResultListener {
    fun onComplete(exception: GPCException)
}

interface GPCFeedbackResultListener {
    fun onComplete(exception: GPCException)
}

interface GPCFeedbackWebPageURLResultListener {
    fun onComplete(exception: GPCException, url: String)
}
