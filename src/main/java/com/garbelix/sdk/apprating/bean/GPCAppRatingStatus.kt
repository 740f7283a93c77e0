package com.garbelix.sdk.apprating.bean

/**
 * How review requests are handled, as the app config's rating status says.
 */
class GPCAppRatingStatus(val mode: GPCAppRatingMode)

enum class GPCAppRatingMode(val value: Int) {
    /**
     * The numbers are the rating status values of the app config.
     */
    Disable(0), Standard(1), Minimized(2);

    companion object {
        /** Unknown values fall back to Minimized, the mode used when no config says otherwise. */
        @JvmStatic
        fun getByValue(value: Int): GPCAppRatingMode = values().firstOrNull { it.value == value } ?: Minimized
    }
}
