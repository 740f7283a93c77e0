/*
 * Ends the user's agreement signing on the server and clears the locally stored signing time.
 * terminate asks the compat proxy for a web SSO token and passes it to the V1 service's terminate
 * call. On success it writes 0 under the per-proxy timestamp key. requestAssignedAgreements relays
 * the V1 service's signed-agreement response to the caller unchanged. The setters must run before
 * either request: both reach the service through a non-null assertion, and terminate does nothing
 * without a proxy.
 */
package com.garbelix.sdk.norlaro

import android.text.TextUtils
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy
import com.garbelix.sdk.norlaro.bean.GPCAgreementSignedFile
import com.garbelix.sdk.norlaro.bean.GPCAgreementTerminationAlert
import com.garbelix.sdk.norlaro.listener.GPCAssignedAgreementsRequestForTerminationListener
import com.garbelix.sdk.norlaro.listener.GPCTerminateRequestListener
import com.garbelix.sdk.norlaro.service.NorlaRoService
import com.garbelix.sdk.norlaro.service.NorlaRoServiceV2
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LocalStorage

/**
 * 登出同意書。
 */
internal class GPCAgreementTerminationController {
    /**
     * Shares the SIGNING_STATUS_PROFILE storage and the timestamp key with
     * GPCNorlaRoController, so a termination here affects that controller's 24 hour
     * window.
     */
    private var compatProxy: GPCNorlaRoCompatProxy? = null
    private var service: NorlaRoService? = null
    private var serviceV2: NorlaRoServiceV2? = null
    private val storage = LocalStorage(
        ModulesManager.getContext(),
        GPCNorlaRoImpl.SIGNING_STATUS_PROFILE
    )

    /**
     * 設置[GPCNorlaRoCompatProxy]對象。
     *
     */
    fun setNorlaRoCompatProxy(compatProxy: GPCNorlaRoCompatProxy?) {
        this.compatProxy = compatProxy
    }

    /**
     * 設置service對象。
     *
     */
    fun setNorlaRoService(service: NorlaRoService) {
        this.service = service
    }

    /**
     * 設置serviceV2對象。
     *
     */
    fun setNorlaRoServiceV2(service: NorlaRoServiceV2) {
        this.serviceV2 = service
    }

    fun requestAssignedAgreements(listener: GPCAssignedAgreementsRequestForTerminationListener) {
        // Throws if setNorlaRoService was not called first; the wrapper passes exception, file and
        // alert through as received.
        this.service!!
            .requestAssignedAgreementsForSigned(object :
                GPCAssignedAgreementsRequestForTerminationListener {
                override fun onResponse(
                    exception: GPCException,
                    file: GPCAgreementSignedFile?,
                    alert: GPCAgreementTerminationAlert?
                ) {
                    listener.onResponse(exception, file, alert)
                }
            })
    }

    /**
     * 登出
     *
     * @param listener [GPCTerminateRequestListener]對象。
     */
    fun terminate(listener: GPCTerminateRequestListener) {
        // Because of the safe call, with no proxy set nothing is requested and the listener is
        // never called.
        this.compatProxy?.getSSOTokenForWeb(object : GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener {
            override fun onComplete(exception: GPCException, token: String?) {
                // A null or empty token stops here: the token error becomes the cause of a 320505
                // exception, and the service is not contacted.
                if (TextUtils.isEmpty(token)) {
                    val e = GPCException.exception(
                        "320505",
                        null,
                        null,
                        exception
                    )
                    e.printReadableUniqueCode()
                    listener.onResponse(e)
                } else {
                    // The empty check already excluded null, so let only narrows the type.
                    token?.let {
                        // Uses the V1 service and throws if setNorlaRoService was never
                        // called.
                        service!!.terminate(it, object : GPCTerminateRequestListener {
                            override fun onResponse(exception: GPCException) {
                                // Only a successful termination resets the timestamp. Writing 0
                                // makes now minus 0 exceed 24 hours in
                                // GPCNorlaRoController.requestStatus, so the next status check
                                // goes to the server instead of answering postponed.
                                if (exception.isNone) {
                                    storage.writeLong(
                                        GPCNorlaRoImpl.lastSigningTimestampKey(compatProxy),
                                        0
                                    )
                                }
                                // Called on success and failure alike, with the service's own
                                // exception.
                                listener.onResponse(exception)
                            }
                        })
                    }
                }
            }
        })
    }
}
