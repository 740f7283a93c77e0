/*
 * Works out whether agreements need signing and reports a GPCNorlaRoStatus to a listener. Inform
 * requests go on only when the requested type equals the type given at construction; otherwise a
 * NotNeedRequest status is returned at once. requestStatus first reads the stored last signing
 * time. Within 24 hours it answers postponed locally; otherwise it queries serviceV2 with the
 * session's web SSO token, the configured dps list and the params as JSON. A Signed reply restarts
 * the window, the reply's region is kept for later local answers, and the set guardian
 * verification is attached to the reply.
 */
package com.garbelix.sdk.norlaro

import agreement.signing.NorlaRoStateRecord
import android.text.TextUtils
import com.garbelix.sdk.account.GPCSessionManager
import com.garbelix.sdk.norlaro.auth.GuardianVerification
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoStatus
import com.garbelix.sdk.norlaro.listener.GPCStatusRequestListener
import com.garbelix.sdk.norlaro.service.NorlaRoService
import com.garbelix.sdk.norlaro.service.NorlaRoServiceV2
import com.garbelix.sdk.error.GPCException
import com.garbelix.operations.migrate.utils.common.eventcollection.SDKEventHelper
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LocalStorage
import com.garbelix.util.LogUtils
import org.json.JSONObject

/**
 * informType is fixed for the instance and decides which inform requests reach the status check.
 */
internal class GPCNorlaRoController(private val informType: String) {
    private var compatProxy: GPCNorlaRoCompatProxy? = null
    private var service: NorlaRoService? = null
    private var serviceV2: NorlaRoServiceV2? = null
    private val storage = LocalStorage(
        ModulesManager.getContext(),
        GPCNorlaRoImpl.SIGNING_STATUS_PROFILE
    )
    private var regionHelper = NorlaRoStateRecord()
    private var guardianVerification: GuardianVerification? = null

    /**
     * A mismatched type gets a NotNeedRequest status with no error and no storage or network
     * access.
     */
    fun requestStatusForInform(type: String, listener: GPCStatusRequestListener) {
        if (this.isInformType(type)) {
            this.requestStatus(null, listener)
        } else {
            val status = GPCNorlaRoStatus()
            status.norlaRoStatusValue =
                GPCNorlaRoStatusValue.GPCNorlaRoStatusNotNeedRequest
            val e = GPCException.noneException()
            listener.onResponse(e, status)
        }
    }

    fun isInformType(type: String): Boolean {
        return TextUtils.equals(type, this.informType)
    }

    /**
     * Skips the inform type check but is still subject to the 24 hour window.
     */
    fun checkAgreementsPendingSigning(
        params: Map<String, String>?,
        listener: GPCStatusRequestListener
    ) {
        this.requestStatus(params, listener)
    }

    private fun requestStatus(
        params: Map<String, String>?,
        listener: GPCStatusRequestListener
    ) {
        // Example: last signed at T and now at T plus 23 hours gives 82,800,000 ms, within the
        // 86,400,000 ms limit, so a postponed status is returned; the bound is inclusive. A stored
        // 0, as written after termination, makes the duration the whole current epoch time, so the
        // server is asked.
        val now = System.currentTimeMillis()
        val lastSignedTimestamp =
            this.storage.readLong(GPCNorlaRoImpl.lastSigningTimestampKey(this.compatProxy))
        val duration = now - lastSignedTimestamp
        val limitDuration: Long = 24 * 60 * 60 * 1000
        if (duration <= limitDuration) {
            val status = GPCNorlaRoStatus()
            status.popUp = 0
            status.norlaRoStatusValue = GPCNorlaRoStatusValue.GPCNorlaRoStatusShouldRenewButPostponed
            // The region comes from the last server response held in memory; before any response
            // this session it is whatever NorlaRoStateRecord starts with.
            status.userRegion = this.regionHelper.userRegion
            val e = GPCException.noneException()
            listener.onResponse(e, status)
        } else {
            // Throws if setNorlaRoServiceV2 was not called; the token is read from the current
            // session at call time, the dps list is sent comma joined (a and b become "a,b"), and
            // null params are sent as an empty string.
            this.serviceV2!!
                .checkAgreementsPendingSigning(
                    GPCSessionManager.sharedInstance().currentSession().webSSOToken,
                    ModulesManager.getLocalConfigManager().dps.joinToString(","),
                    map2JsonString(params),
                    object : GPCStatusRequestListener {
                        override fun onResponse(
                            exception: GPCException,
                            status: GPCNorlaRoStatus?
                        ) {
                            // Only code 320104 is also logged as an event; every error still
                            // reaches the listener below.
                            if (exception.isOccurred && TextUtils.equals(
                                    exception.code,
                                    "320104"
                                )
                            ) {
                                SDKEventHelper.logNorlaroConsentmodeCheckApi(
                                    exception.baseErrorCode,
                                    exception.suggestion
                                )
                            }
                            // Only a Signed reply refreshes the timestamp; other values leave the
                            // earlier window as it was.
                            if (status != null && status.norlaRoStatusValue == GPCNorlaRoStatusValue.GPCNorlaRoStatusSigned) {
                                LogUtils.i(
                                    GPCNorlaRoController.TAG,
                                    "[CMP] requestStatus update lastsigining time."
                                )
                                storage.writeLong(
                                    GPCNorlaRoImpl.lastSigningTimestampKey(compatProxy),
                                    System.currentTimeMillis()
                                )
                            }
                            if (status != null) {
                                // Overwrites the previous region with whatever the reply holds.
                                regionHelper.userRegion = status.userRegion
                            }
                            // Set only when the reply has a guardian verification with a childhood
                            // part; a null value set on this controller is written as null.
                            status?.guardianVerification?.childhood?.guardianVerification = guardianVerification
                            listener.onResponse(exception, status)
                        }
                    }
                )
        }
    }

    /**
     * Null params or any exception while building give an empty string; otherwise each entry
     * becomes a string member, so a mapped to 1 yields {"a":"1"}.
     */
    fun map2JsonString(params: Map<String, String>?): String {
        try {
            if (params != null) {
                val json = JSONObject()
                for ((key, value) in params) {
                    json.put(key, value)
                }
                return json.toString()
            }
        } catch (e: Exception) {
            LogUtils.e(GPCNorlaRoController.TAG, "map2JsonString error")
        }
        return ""
    }

    fun getInformType(): String {
        return this.informType
    }

    /**
     * Proceeds to the status check only when this instance was built with the ASAP inform type.
     */
    fun informAsap(listener: GPCStatusRequestListener) {
        this.requestStatusForInform(
            GPCNorlaRoImpl.INFORM_TYPE_ASAP,
            listener
        )
    }

    /**
     * Same as informAsap, but for the KINDLY type.
     */
    fun informKindly(listener: GPCStatusRequestListener) {
        this.requestStatusForInform(
            GPCNorlaRoImpl.INFORM_TYPE_KINDLY,
            listener
        )
    }

    fun informMatches(
        inform: String,
        listener: GPCStatusRequestListener
    ) {
        this.requestStatusForInform(inform, listener)
    }

    fun setNorlaRoCompatProxy(compatProxy: GPCNorlaRoCompatProxy?) {
        this.compatProxy = compatProxy
    }

    fun setNorlaRoService(service: NorlaRoService) {
        this.service = service
    }

    fun setNorlaRoServiceV2(service: NorlaRoServiceV2) {
        this.serviceV2 = service
    }

    fun setGuardianVerification(guardianVerification: GuardianVerification?) {
        LogUtils.d(TAG, "setGuardianVerification")
        // Used by requestStatus for later server replies; replies already delivered keep their
        // value.
        this.guardianVerification = guardianVerification
    }

    companion object {
        val TAG = "GPCNorlaRoController"
    }
}
