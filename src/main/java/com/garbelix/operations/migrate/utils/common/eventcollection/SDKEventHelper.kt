/*
 * Static logging entry points, each marked @Synchronized so that callers are serialized on the
 * companion object's monitor. The sdkLog JSONObject overload, the three-argument SSO token failure
 * and the consent-mode methods each write one info line through LogUtils under TAG, putting their
 * arguments into the text.
 */
package com.garbelix.operations.migrate.utils.common.eventcollection

import com.garbelix.sdk.error.GPCException
import com.garbelix.util.LogUtils

import org.json.JSONObject

/**
 * The private constructor prevents instances, so every call goes through the companion.
 */
class SDKEventHelper private constructor() {

    companion object {
        const val TAG = "SDKEventHelper"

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
        fun sdkLog(name: String, value: JSONObject) {
            // The JSONObject is rendered through its toString in the message.
            LogUtils.i(TAG, "$name: $value")
        }

        @Synchronized
        fun logSSOTokenFailedEvent(exception: GPCException, tag: String?, traceId: String?) {
            // readableUniqueCode comes from the exception. A null tag or traceId prints as "null".
            LogUtils.i(TAG, "sso token failed: ${exception.readableUniqueCode} tag=$tag traceId=$traceId")
        }

        @Synchronized
        fun logNorlaroConsentmodeCheckApi(code: String?, suggestion: String?) {
            LogUtils.i(TAG, "consentmode check api: $code $suggestion")
        }

        @Synchronized
        fun logNorlaroConsentmodeCheckResult(code: String?, situation: String?) {
            LogUtils.i(TAG, "consentmode check result: $code $situation")
        }

        /**
         * The numeric type and the three strings are joined with spaces, and null strings appear
         * as "null".
         */
        @Synchronized
        fun logNorlaroConsentmodePresigned(type: Int, agreements: String?, consents: String?, guardian: String?) {
            LogUtils.i(TAG, "consentmode presigned: $type $agreements $consents $guardian")
        }

        @Synchronized
        fun logNorlaroConsentmodeSigned(type: Int, agreements: String?, consents: String?, guardian: String?) {
            // Same layout as the presigned line, with only the prefix differing.
            LogUtils.i(TAG, "consentmode signed: $type $agreements $consents $guardian")
        }

        @Synchronized
        fun sdkPayInitFailEvent(paymentType: String, ex: GPCException) {
        }

        @Synchronized
        fun sdkPayFailEvent(paymentMethod: String?, type: String?, productId: String?, orderNo: String?, exception: GPCException) {
        }

    }
}
