/*
 * Holds one piece of rating feedback: a score, a type string and text content.
 */
package com.garbelix.sdk.apprating

class GPCAppRatingFeedback(val score: Int, val type: String, val content: String)
