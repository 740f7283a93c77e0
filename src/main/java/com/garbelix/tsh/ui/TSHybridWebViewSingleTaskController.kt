package com.garbelix.tsh.ui

import com.garbelix.operations.utils.EventHub

/**
 * The help panel in a task of its own (ActivityRegistry.showSingleTaskPanel), so the game's task
 * stays as it was.
 */
class TSHybridWebViewSingleTaskController : TSHybridWebViewController() {
    companion object {
        fun closePanel() {
            // Closes through an event, so no reference to the panel's activity is needed.
            EventHub.postEvent(EventHub.ACTION_PANEL_CLOSE, "TSH")
        }
    }
}
