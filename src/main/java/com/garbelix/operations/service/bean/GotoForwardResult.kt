package com.garbelix.operations.service.bean

/**
 * Where the customer-service button leads: the panel type ("TSH", "LiveChat") and its mode.
 */
class GotoForwardResult(val type: String, val mode: Int)
