package com.garbelix.operations.migrate.utils.common.eventcollection

import com.garbelix.operations.migrate.error.GPCException

import org.json.JSONObject

class SDKEventHelper private constructor() {

    companion object {
        const val TAG = "SDKEventHelper"

        /**
         * Overloads take either an SDKEvent or a raw JSONObject under the same name.
         */
        @Synchronized
        fun logEvent(name: String, value: SDKEvent) {
        }

        @Synchronized
        fun logEvent(name: String, value: JSONObject) {
        }

        @Synchronized
        fun sdkAPIFailedEvent(value: SDKEvent) {
        }

        @Synchronized
        fun logGenerateOAIDTimeEvent(generateOAIDTime: Long) {
        }

        @Synchronized
        fun logSSOTokenFailedEvent(exception: GPCException, tag: String) {
        }

        @Synchronized
        fun sdkLog(name: String, value: String) {
        }

        @Synchronized
        fun sdkPayInitFailEvent(paymentType: String, ex: GPCException) {
        }

        @Synchronized
        fun sdkPayFailEvent(paymentMethod: String?, type: String?, productId: String?, orderNo: String?, exception: GPCException) {
        }

    }
}
