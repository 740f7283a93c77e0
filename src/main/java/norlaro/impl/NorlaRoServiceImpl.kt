/*
 * Implements the agreement service by sending GET requests through an IServiceClient and turning
 * the JSON replies into agreement beans that are handed to the caller's listener. Each request
 * method builds a parameter map, picks a client, and passes an anonymous
 * ServiceClientResponseListener with three paths. A business error is wrapped with category "10"
 * and the server code. A transport failure is wrapped with category "20" and one of three codes
 * chosen by errorCode group. A success runs one of the parse helpers, whose JSONExceptions are
 * reported with the fixed code 5001. When no client is available, nothing is sent and the listener
 * gets no callback.
 */
package norlaro.impl

import com.garbelix.sdk.norlaro.bean.GPCAgreement
import com.garbelix.sdk.norlaro.bean.GPCAgreementSignedFile
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoFile
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoGuardianVerification
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoOption
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoStatus
import com.garbelix.sdk.norlaro.bean.GPCAgreementTerminationAlert
import com.garbelix.sdk.norlaro.bean.GPCAssignedAgreements
import com.garbelix.sdk.norlaro.bean.GPCGuardianVerificationAboveAdolescence
import com.garbelix.sdk.norlaro.bean.GPCGuardianVerificationChildhood
import com.garbelix.sdk.norlaro.bean.GPCPolicyTextStyle
import com.garbelix.sdk.norlaro.listener.GPCAssignedAgreementsRequestForTerminationListener
import com.garbelix.sdk.norlaro.listener.GPCAssignedAgreementsRequestListener
import com.garbelix.sdk.norlaro.listener.GPCGuardianVerificationRequestListener
import com.garbelix.sdk.norlaro.listener.GPCSigningListener
import com.garbelix.sdk.norlaro.listener.GPCStatusRequestListener
import com.garbelix.sdk.norlaro.listener.GPCTerminateRequestListener
import com.garbelix.sdk.norlaro.service.NorlaRoService
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.error.utils.GPCExceptionUtils
import com.garbelix.sdk.service.request.client.IServiceClient
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LogUtils
import org.json.JSONException
import org.json.JSONObject

class NorlaRoServiceImpl : NorlaRoService {

    /**
     * Filled on first use by resolveServiceClient; because it is a public var, a caller may set it
     * in advance, and then the factory is never asked.
     */
    var serviceClient: IServiceClient? = null

    /**
     * Used only by requestGuardianVerificationState; every other request goes through
     * resolveServiceClient instead.
     */
    var apiGatewayCacheClient: IServiceClient? = null

    init {
        // Read once at construction, so a client the factory provides later is not picked up
        // unless this field is reassigned.
        apiGatewayCacheClient = ModulesManager.serviceFactory().apiGatewayCacheClient
    }

    @Throws(JSONException::class)
    fun parseTerminationAlert(response: JSONObject?): GPCAgreementTerminationAlert {
        val result = GPCAgreementTerminationAlert()
        val labels = response?.getJSONObject("data")?.getJSONObject("displayLabels")
        if (labels != null) {
            result.localizedTitle = labels.getString("popupTitle")
            result.localizedCaption = labels.getString("popupConfirmDisagreeMessage")
            result.localizedActionDismiss = labels.getString("labelOfAgreeButtonInConfirmation")
            result.localizedActionTerminate =
                labels.getString("labelOfDisagreeButtonInConfirmation")
        }
        return result
    }

    @Throws(JSONException::class)
    protected fun parseGuardianVerification(
        verificationState: JSONObject?
    ): GPCNorlaRoGuardianVerification {
        val gv = GPCNorlaRoGuardianVerification()
        verificationState?.apply {
            val ga = GPCGuardianVerificationAboveAdolescence()
            val gc = GPCGuardianVerificationChildhood()
            val getAdolescence = this.getJSONObject("aboveAdolescence")
            ga.label = getAdolescence.getString("label")
            // Each parsed field is logged at debug level under LOG_TAG as soon as it is read.
            LogUtils.d(LOG_TAG, "createGuardianVerification aboveAdolescence.label is:${ga.label}")
            ga.value = getAdolescence.getInt("value")
            LogUtils.d(LOG_TAG, "createGuardianVerification aboveAdolescence.value is:${ga.value}")
            val getChildhood = this.getJSONObject("childhood")
            gc.label = getChildhood.getString("label")
            LogUtils.d(LOG_TAG, "createGuardianVerification childhood.label is:${gc.label}")
            gc.value = getChildhood.getInt("value")
            LogUtils.d(LOG_TAG, "createGuardianVerification childhood.value is:${gc.value}")
            gc.url = getChildhood.optString("url")
            LogUtils.d(LOG_TAG, "createGuardianVerification childhood.url is:${gc.url}")
            gc.status = getChildhood.getInt("status")
            LogUtils.d(LOG_TAG, "createGuardianVerification childhood.status is:${gc.status}")
            gv.aboveAdolescence = ga
            gv.childhood = gc
        }
        return gv
    }

    @Throws(JSONException::class)
    fun parseSigningStatus(response: JSONObject?): GPCNorlaRoStatus {
        val status = GPCNorlaRoStatus()
        val agreements = GPCNorlaRoFile()

        val array: MutableList<GPCAgreement> = ArrayList()
        val policies = response?.getJSONObject("data")?.getJSONArray("policies")
        // The default of 1 applies only to a null response. If "data" is present but has no
        // "popupType", getInt throws.
        val popupType = response?.getJSONObject("data")?.getInt("popupType") ?: 1
        LogUtils.d(LOG_TAG, "createNorlaRoStatusFromResponse popupType is:$popupType")
        if (policies != null) {
            for (i in 0 until policies.length()) {
                val policy = policies.getJSONObject(i)
                // org.json's getJSONObject throws for a non-object element instead of returning
                // null, so a malformed element aborts the whole parse.
                if (policy != null) {
                    array.add(parseAgreement(policy))
                }
            }
        }
        agreements.agreements = array
        val labels = response?.getJSONObject("data")?.getJSONObject("displayLabels")
        if (labels != null) {
            agreements.localizedTitle = labels.getString("popupTitle")
            agreements.localizedCaption = labels.getString("popupMessage")
            agreements.localizedActionSign = labels.getString("labelOfAgreeButton")
            agreements.localizedAgreeAllPolicies =
                labels.optString("labelOfAgreeAllPoliciesWithOneClick")
        }
        // Only popupType 2 fills agreementOptions and guardianVerification. For any other type
        // both stay at the bean's defaults, and "guardianVerification" and "policyCheckboxes" are
        // not read at all.
        if (popupType == 2) {
            val verificationState = response?.getJSONObject("data")
                ?.getJSONObject("guardianVerification")
            val gv = parseGuardianVerification(verificationState)
            val possibleSpecialConditions =
                response?.getJSONObject("data")
                    ?.getJSONArray("policyCheckboxes")
            val prepareAgreeList = ArrayList<GPCNorlaRoOption>()
            // Each checkbox needs "label", "required" and a "policyIds" object whose values are
            // integer policy ids.
            possibleSpecialConditions?.apply {
                for (index in 0 until length()) {
                    val jsonCondition = possibleSpecialConditions.getJSONObject(index)
                    val gpcNorlaRoOption = GPCNorlaRoOption()
                    gpcNorlaRoOption.label = jsonCondition.getString("label")
                    gpcNorlaRoOption.required = jsonCondition.getInt("required")
                    val policyIds = jsonCondition.getJSONObject("policyIds")
                    val policyIdMap = hashMapOf<String, GPCAgreement>()
                    val keys = policyIds.keys()
                    // Each key is mapped to the parsed agreement with that id, and ids that match
                    // no policy are left out of the map. Example: with policyIds {"a":7,"b":9} and
                    // parsed policies 7 and 8, variables becomes {"a" -> policy 7}.
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val policyId = policyIds.getInt(key)
                        // When two policies share an id, the one listed first in "policies" is
                        // used.
                        array.firstOrNull {
                            it.id == policyId
                        }?.apply {
                            policyIdMap[key] = this
                        }
                    }
                    gpcNorlaRoOption.variables = policyIdMap
                    prepareAgreeList.add(gpcNorlaRoOption)
                }
            }
            status.agreementOptions = prepareAgreeList
            status.guardianVerification = gv
        }
        status.norlaRoStatusValue = 2
        status.norlaRoFile = agreements
        status.type = popupType

        return status
    }

    /**
     * Caches the first non-null client from the factory. If the factory returns null, the field
     * stays null and the next call asks the factory again.
     */
    fun resolveServiceClient(): IServiceClient? {
        if (serviceClient != null) {
            return serviceClient
        }
        serviceClient = ModulesManager.serviceFactory().serviceClient
        return serviceClient
    }

    override fun requestAssignedAgreementsForSetting(listener: GPCAssignedAgreementsRequestListener) {
        // Fetches the list shown in settings with no parameters and delivers either an exception
        // with a null list or noneException with every parsed agreement.
        val serviceClient = resolveServiceClient()
        serviceClient?.get(
            "/ums/policy/policies",
            null,
            null,
            object : ServiceClientResponseListener {
                override fun onBusinessError(code: Int, reason: JSONObject?) {
                    listener.onResponse(
                        GPCExceptionUtils.instantiatedException(
                            "320304",
                            "10",
                            code
                        ),
                        null
                    )
                }

                override fun onFail(errorCode: Int) {
                    // Transport failures fall into three groups: 3000 and 4000, then 5000, 5001
                    // and 6000, then everything else. The original errorCode is passed through in
                    // each case. Example: errorCode 4000 gives code "320302". The other request
                    // methods use the same grouping with their own code prefix.
                    val ex = when (errorCode) {
                        3000, 4000 -> {
                            GPCExceptionUtils.instantiatedException(
                                "320302",
                                "20",
                                errorCode
                            )
                        }
                        6000, 5000, 5001 -> {
                            GPCExceptionUtils.instantiatedException(
                                "320303",
                                "20",
                                errorCode
                            )
                        }
                        else -> {
                            GPCExceptionUtils.instantiatedException(
                                "320301",
                                "20",
                                errorCode
                            )
                        }
                    }
                    listener.onResponse(
                        ex,
                        null
                    )
                }

                override fun onSuccess(response: JSONObject?) {
                    // A null response, or a null value from getJSONArray, is reported with code
                    // 5001 in the same group as a network failure. A non-null response that lacks
                    // "data", or whose "data" is not an array, is reported the same way.
                    val dataArray = try {
                        response?.getJSONArray("data")
                    } catch (e: JSONException) {
                        LogUtils.e("", "", e)
                        null
                    }
                    if (dataArray == null) {
                        val ex = GPCExceptionUtils.instantiatedException(
                            "320303",
                            "20",
                            5001
                        )
                        listener.onResponse(ex, null)
                        return
                    }
                    // Every element must be an object with parseAgreement's required keys. One bad
                    // element sends the exception with a null result, and no partial list is
                    // delivered.
                    try {
                        val size = dataArray.length()
                        val array: MutableList<GPCAgreement> = ArrayList()
                        for (i in 0 until size) {
                            val jsonObject = dataArray.getJSONObject(i)
                            array.add(parseAgreement(jsonObject))
                        }
                        val assignedAgreements = GPCAssignedAgreements()
                        assignedAgreements.agreements = array
                        listener.onResponse(GPCException.noneException(), assignedAgreements)
                    } catch (e: JSONException) {
                        LogUtils.e("", "", e)
                        val ex = GPCExceptionUtils.instantiatedException(
                            "320303",
                            "20",
                            5001
                        )
                        listener.onResponse(ex, null)
                    }
                }
            })
    }

    override fun requestAssignedAgreementsForSigned(listener: GPCAssignedAgreementsRequestForTerminationListener) {
        // Reads the signed agreements and the termination confirmation labels from the same
        // response and delivers them together. On any failure, both are null.
        val serviceClient = resolveServiceClient()
        serviceClient?.get(
            "/ums/policy/popup_in_setting_page",
            null,
            null,
            object : ServiceClientResponseListener {
                override fun onBusinessError(code: Int, reason: JSONObject?) {
                    listener.onResponse(
                        GPCExceptionUtils.instantiatedException(
                            "320404",
                            "10",
                            code
                        ),
                        null,
                        null
                    )
                }

                override fun onFail(errorCode: Int) {
                    val ex = when (errorCode) {
                        3000, 4000 -> {
                            GPCExceptionUtils.instantiatedException(
                                "320402",
                                "20",
                                errorCode
                            )
                        }
                        6000, 5000, 5001 -> {
                            GPCExceptionUtils.instantiatedException(
                                "320403",
                                "20",
                                errorCode
                            )
                        }
                        else -> {
                            GPCExceptionUtils.instantiatedException(
                                "320401",
                                "20",
                                errorCode
                            )
                        }
                    }
                    listener.onResponse(
                        ex,
                        null,
                        null
                    )
                }

                override fun onSuccess(response: JSONObject?) {
                    var file: GPCAgreementSignedFile
                    var alertFile: GPCAgreementTerminationAlert
                    // The whole response body is logged at debug level before parsing.
                    LogUtils.d(LOG_TAG, "response:${response?.toString()}")
                    try {
                        file = parseSignedFile(response)
                        alertFile = parseTerminationAlert(response)
                    } catch (e: Exception) {
                        LogUtils.e("GPCNorlaRo", "", e)
                        val ex = GPCExceptionUtils.instantiatedException(
                            "320403",
                            "20",
                            5001
                        )
                        listener.onResponse(ex, null, null)
                        return
                    }
                    listener.onResponse(GPCException.noneException(), file, alertFile)
                }
            })
    }

    @Throws(JSONException::class)
    fun parseSignedFile(response: JSONObject?): GPCAgreementSignedFile {
        val result = GPCAgreementSignedFile()

        val array: MutableList<GPCAgreement> = ArrayList()
        val policies = response?.getJSONObject("data")?.getJSONArray("popupPolicies")
        if (policies != null) {
            for (i in 0 until policies.length()) {
                policies.getJSONObject(i)?.apply {
                    array.add(parseAgreement(this))
                }
            }
        }
        result.agreements = array

        response?.getJSONObject("data")?.getJSONObject("displayLabels")?.apply {
            result.localizedTitle = getString("popupTitle")
            result.localizedCaption = getString("popupMessage")
            result.localizedActionSign = getString("labelOfAgreeButton")
            // The refuse label is optional. When "labelOfDisAgreeButton" is absent,
            // localizedActionRefuse keeps the bean's default.
            if (has("labelOfDisAgreeButton")) {
                result.localizedActionRefuse = getString("labelOfDisAgreeButton")
            }
        }
        return result
    }

    override fun requestGuardianVerificationState(
        ssoToken: String?,
        listener: GPCGuardianVerificationRequestListener
    ) {
        val parameters =
            hashMapOf<String, String>()
        // The token is sent only when it is non-null and non-empty. requestStatus and sign always
        // put the key, even when the value is null.
        if (ssoToken != null && ssoToken.isNotEmpty()) {
            parameters["sso_token"] = ssoToken
        }
        apiGatewayCacheClient?.get(
            "/ums/policy/get_guardian_verification_state",
            parameters,
            null,
            object : ServiceClientResponseListener {
                override fun onBusinessError(code: Int, reason: JSONObject?) {
                    listener.onResponse(
                        GPCExceptionUtils.instantiatedException(
                            "320604",
                            "10",
                            code
                        ),
                        null
                    )
                }

                override fun onFail(errorCode: Int) {
                    val ex = when (errorCode) {
                        3000, 4000 -> {
                            GPCExceptionUtils.instantiatedException(
                                "320602",
                                "20",
                                errorCode
                            )
                        }
                        6000, 5000, 5001 -> {
                            GPCExceptionUtils.instantiatedException(
                                "320603",
                                "20",
                                errorCode
                            )
                        }
                        else -> {
                            GPCExceptionUtils.instantiatedException(
                                "320601",
                                "20",
                                errorCode
                            )
                        }
                    }
                    listener.onResponse(
                        ex,
                        null
                    )
                }

                // A JSONException from a malformed state is reported as 320603 with 5001.
                override fun onSuccess(response: JSONObject?) {
                    val gv: GPCNorlaRoGuardianVerification
                    try {
                        // A null response yields a verification with neither half set, and it is
                        // still reported with noneException.
                        val gVerificationState = response?.getJSONObject("data")
                        gv =
                            parseGuardianVerification(gVerificationState)
                    } catch (e: JSONException) {
                        LogUtils.e(LOG_TAG, "", e)
                        val ex = GPCExceptionUtils.instantiatedException(
                            "320603",
                            "20",
                            5001
                        )
                        listener.onResponse(ex, null)
                        return
                    }
                    listener.onResponse(GPCException.noneException(), gv)
                }
            })
    }

    /**
     * Asks whether the user has agreed, sending s as "sso_token". The key is added even when s is
     * null, which the String? map type allows.
     */
    override fun requestStatus(s: String?, listener: GPCStatusRequestListener) {
        val parameters = hashMapOf<String, String?>()
        parameters["sso_token"] = s
        val serviceClient = resolveServiceClient()
        serviceClient?.get(
            "/ums/policy/has_agreed",
            parameters,
            null,
            object : ServiceClientResponseListener {
                override fun onBusinessError(code: Int, reason: JSONObject?) {
                    val ex = GPCExceptionUtils.instantiatedException(
                        "320104",
                        "10",
                        code
                    )
                    // Business code 202 is the only one that also delivers a status, with
                    // norlaRoStatusValue 1 next to the exception. Every other code delivers a null
                    // status. Example: code 202 gives exception "320104" plus a status of 1.
                    val status = when (code) {
                        202 -> {
                            val status = GPCNorlaRoStatus()
                            status.norlaRoStatusValue = 1
                            status
                        }
                        else -> null
                    }
                    listener.onResponse(ex, status)
                }

                override fun onFail(errorCode: Int) {
                    val ex = when (errorCode) {
                        3000, 4000 -> {
                            GPCExceptionUtils.instantiatedException(
                                "320102",
                                "20",
                                errorCode
                            )
                        }
                        6000, 5000, 5001 -> {
                            GPCExceptionUtils.instantiatedException(
                                "320103",
                                "20",
                                errorCode
                            )
                        }
                        else -> {
                            GPCExceptionUtils.instantiatedException(
                                "320101",
                                "20",
                                errorCode
                            )
                        }
                    }
                    listener.onResponse(
                        ex,
                        null
                    )
                }

                override fun onSuccess(response: JSONObject?) {
                    var status: GPCNorlaRoStatus
                    try {
                        status = parseSigningStatus(response)
                    } catch (e: Exception) {
                        LogUtils.e("GPCNorlaRo", "", e)
                        val ex = GPCExceptionUtils.instantiatedException(
                            "320103",
                            "20",
                            5001
                        )
                        listener.onResponse(ex, null)
                        return
                    }
                    listener.onResponse(GPCException.noneException(), status)
                }
            })
    }

    /**
     * Sends the chosen agreements, serialized by agreementsToJson, to /ums/policy/agree. Success
     * ignores the response body and only signals noneException through onSigned.
     */
    override fun sign(s: String?, agreements: List<GPCAgreement>, listener: GPCSigningListener) {
        val policies = agreementsToJson(agreements)
        val parameters = hashMapOf<String, String?>()
        parameters["sso_token"] = s
        parameters["policies"] = policies
        val serviceClient = resolveServiceClient()
        serviceClient?.get(
            "/ums/policy/agree",
            parameters,
            null,
            object : ServiceClientResponseListener {
                override fun onBusinessError(code: Int, reason: JSONObject?) {
                    listener.onSigned(
                        GPCExceptionUtils.instantiatedException(
                            "320204",
                            "10",
                            code
                        )
                    )
                }

                override fun onFail(errorCode: Int) {
                    val ex = when (errorCode) {
                        3000, 4000 -> {
                            GPCExceptionUtils.instantiatedException(
                                "320202",
                                "20",
                                errorCode
                            )
                        }
                        6000, 5000, 5001 -> {
                            GPCExceptionUtils.instantiatedException(
                                "320203",
                                "20",
                                errorCode
                            )
                        }
                        else -> {
                            GPCExceptionUtils.instantiatedException(
                                "320201",
                                "20",
                                errorCode
                            )
                        }
                    }
                    listener.onSigned(ex)
                }

                override fun onSuccess(response: JSONObject?) {
                    listener.onSigned(GPCException.noneException())
                }
            })
    }

    /**
     * Uses the same endpoint and error codes as sign, adding "guardian_verification" as the
     * decimal text of the int. Because the map holds non-null Strings, s.toString() is used, so a
     * null s is sent as the text "null" rather than as a null value.
     */
    override fun signKRSpecialConditions(
        s: String?,
        agreements: List<GPCAgreement>,
        guardianVerification: Int,
        listener: GPCSigningListener
    ) {
        val policies = agreementsToJson(agreements)
        val parameters = hashMapOf<String, String>()
        parameters["sso_token"] = s.toString()
        parameters["policies"] = policies
        parameters["guardian_verification"] = guardianVerification.toString()
        val client = resolveServiceClient()
        client?.get(
            "/ums/policy/agree",
            parameters,
            null,
            object : ServiceClientResponseListener {
                override fun onBusinessError(code: Int, reason: JSONObject?) {
                    listener.onSigned(
                        GPCExceptionUtils.instantiatedException(
                            "320204",
                            "10",
                            code
                        )
                    )
                }

                override fun onFail(errorCode: Int) {
                    val ex = when (errorCode) {
                        3000, 4000 -> {
                            GPCExceptionUtils.instantiatedException(
                                "320202",
                                "20",
                                errorCode
                            )
                        }
                        6000, 5000, 5001 -> {
                            GPCExceptionUtils.instantiatedException(
                                "320203",
                                "20",
                                errorCode
                            )
                        }
                        else -> {
                            GPCExceptionUtils.instantiatedException(
                                "320201",
                                "20",
                                errorCode
                            )
                        }
                    }
                    listener.onSigned(ex)
                }

                override fun onSuccess(response: JSONObject?) {
                    listener.onSigned(GPCException.noneException())
                }
            })
    }

    /**
     * Sends the disagree request for the given token. Success logs the body at debug level and
     * reports only noneException, with no parsed data.
     */
    override fun terminate(ssoToken: String, listener: GPCTerminateRequestListener) {
        val parameters = hashMapOf<String, String?>()
        parameters["sso_token"] = ssoToken
        val serviceClient = resolveServiceClient()
        serviceClient?.get(
            "/ums/policy/disagree",
            parameters,
            null,
            object : ServiceClientResponseListener {
                override fun onBusinessError(code: Int, reason: JSONObject?) {
                    listener.onResponse(
                        GPCExceptionUtils.instantiatedException(
                            "320504",
                            "10",
                            code
                        )
                    )
                }

                override fun onFail(errorCode: Int) {
                    val ex = when (errorCode) {
                        3000, 4000 -> {
                            GPCExceptionUtils.instantiatedException(
                                "320502",
                                "20",
                                errorCode
                            )
                        }
                        6000, 5000, 5001 -> {
                            GPCExceptionUtils.instantiatedException(
                                "320503",
                                "20",
                                errorCode
                            )
                        }
                        else -> {
                            GPCExceptionUtils.instantiatedException(
                                "320501",
                                "20",
                                errorCode
                            )
                        }
                    }
                    listener.onResponse(
                        ex
                    )
                }

                override fun onSuccess(response: JSONObject?) {
                    LogUtils.d("GPCNorlaRo", "response:${response?.toString()}")
                    listener.onResponse(GPCException.noneException())
                }
            })
    }

    @Throws(JSONException::class)
    fun parseAgreement(agreementJSONObject: JSONObject): GPCAgreement {
        val agreement = GPCAgreement()
        agreement.id = agreementJSONObject.getInt("id")
        agreement.title = agreementJSONObject.getString("title")
        agreement.type = agreementJSONObject.getInt("type")
        agreement.localizedName = agreementJSONObject.getString("typeLabel")
        if (agreementJSONObject.has("version")) {
            agreement.version = agreementJSONObject.getString("version")
        }
        // isNull is true both for an absent key and for JSON null, so either leaves the bean's
        // default. Only the value 1 gives true, and any other integer gives false.
        if (!agreementJSONObject.isNull("showInSettingPage")) {
            agreement.showInSettingPage = agreementJSONObject.getInt("showInSettingPage") == 1
        }
        if (agreementJSONObject.has("innerVersion")) {
            agreement.innerVersion = agreementJSONObject.getInt("innerVersion")
        }
        agreement.url = agreementJSONObject.getString("url")
        // Style problems never fail the agreement. If "style" is not an object, the outer catch
        // leaves policyTextStyle unset.
        if (agreementJSONObject.has("style")) {
            try {
                val remoteStyle = agreementJSONObject.getJSONObject("style")
                var bold = false
                try {
                    // Any value of 1 or more counts as bold, so 2 gives true and 0 gives false. An
                    // unreadable value falls back to false on its own, without touching italic or
                    // color.
                    bold = remoteStyle.getInt("bold") >= 1
                } catch (e: Exception) {
                    LogUtils.e(
                        LOG_TAG,
                        "createAgreement remote bold is error."
                    )
                }
                var italic = false
                try {
                    italic = remoteStyle.getInt("italic") >= 1
                } catch (e: Exception) {
                    LogUtils.e(
                        LOG_TAG,
                        "createAgreement remote italic is error."
                    )
                }
                // A missing or unreadable color stays null, while the style is still built from
                // whatever bold and italic values were read.
                var color: String? = null
                try {
                    color = remoteStyle.getString("color")
                } catch (e: Exception) {
                    LogUtils.e(
                        LOG_TAG,
                        "createAgreement remote color is error."
                    )
                }
                agreement.policyTextStyle = GPCPolicyTextStyle(bold, italic, color)
            } catch (e: Exception) {
                LogUtils.e(LOG_TAG, "createAgreement remote style is error.")
            }
        }
        return agreement
    }

    /**
     * Builds the JSON array text by hand, with a comma between elements and none after the last
     * one. An empty list gives "[]". Example: two agreements give "[{...},{...}]".
     */
    fun agreementsToJson(agreements: List<GPCAgreement>): String {
        val builder = StringBuilder("")
        builder.append("[")
        val agreementSize = agreements.size
        var index = 0
        for (gpcAgreement in agreements) {
            builder.append(agreementToJson(gpcAgreement))
            if (index < agreementSize - 1) {
                builder.append(",")
            }
            index++
        }
        builder.append("]")
        return builder.toString()
    }

    /**
     * Writes only id, version and innerVersion. Example: id 3, version "1.0" and innerVersion 5
     * give {"id":3,"version":"1.0","innerVersion":5}, with version in quotes and the two numbers
     * bare.
     */
    fun agreementToJson(agreement: GPCAgreement): String {
        return "{" +
                "\"id\":" + agreement.id +
                ",\"version\":\"" + agreement.version + "\"" +
                ",\"innerVersion\":" + agreement.innerVersion +
                "}"
    }

    companion object {
        /**
         * Log tag used by most calls here. Some log calls pass the same text as a literal instead
         * of this constant.
         */
        const val LOG_TAG = "GPCNorlaRo"
    }
}
