/*
 * Holds the optional localized title, caption, and terminate and dismiss button labels for an
 * agreement-termination alert.
 */
package com.garbelix.sdk.norlaro.bean

class GPCAgreementTerminationAlert {

    var localizedCaption: String? = null
    var localizedActionTerminate: String? = null
    var localizedActionDismiss: String? = null
    var localizedTitle: String? = null
}
