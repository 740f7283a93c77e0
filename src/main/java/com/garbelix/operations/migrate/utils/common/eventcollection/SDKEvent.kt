package com.garbelix.operations.migrate.utils.common.eventcollection

import org.json.JSONObject

/**
 * An SDK event handed to SDKEventHelper: its name and values.
 */
class SDKEvent(val name: String, val value: JSONObject)
