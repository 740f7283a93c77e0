/*
 * Decides a player's compliance category and restrictions by combining the real-name verification
 * state with a compliance app config. check asks RealNameVerification for the state, ends early on
 * a missing state or an exempted player, then loads the config (or its backup) and passes both to
 * judgeCompliance. judgeCompliance fills a GPCComplianceStatus from the config's switches and
 * builds guest or minor restrictions from its sections. Results reach the caller through
 * ComplianceNotifier, which follows each category callback with a failback report when cached data
 * was used. One FailbackRecorder is shared by all asynchronous steps of a single check call.
 */
package com.garbelix.sdk.compliance

import android.content.Context
import com.garbelix.sdk.bean.GPCAppConfig
import com.garbelix.sdk.bean.GPCAppConfigBackup
import com.garbelix.sdk.bean.GPCEasternStandardTime
import com.garbelix.sdk.compliance.bean.GPCComplianceConfig
import com.garbelix.sdk.compliance.bean.GPCComplianceDurationRestriction
import com.garbelix.sdk.compliance.bean.GPCComplianceDurationRestrictionText
import com.garbelix.sdk.compliance.bean.GPCComplianceRestrictions
import com.garbelix.sdk.compliance.bean.GPCComplianceStatus
import com.garbelix.sdk.compliance.bean.GPCComplianceTimeRestriction
import com.garbelix.sdk.compliance.bean.GPCComplianceTimeRestrictionText
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionText
import com.garbelix.sdk.realname.GPCVerificationPanelListener
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationAppearance
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationState
import com.garbelix.sdk.realname.helper.RealNameVerification
import com.garbelix.sdk.service.GPCAppConfigService
import com.garbelix.sdk.utils.factory.MiscFactory
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LogUtils
import org.json.JSONObject

class GPCCompliance {

    /**
     * Obtained from MiscFactory in init; the panel methods and the state request in check all
     * delegate to this instance.
     */
    private val realNameVerification: RealNameVerification

    /**
     * Read when check starts loading the config, so a name set by setConfigName only affects
     * checks whose state callback runs after the change.
     */
    private var configName = CONFIG_NAME

    /**
     * In every path through check, the listener gets either onError or one category callback;
     * didFailback may follow a category callback, never an error.
     */
    interface GPCComplianceClearListener {
        fun didFailback(log: String)
        fun onGuest(status: GPCComplianceStatus, restrictions: GPCComplianceRestrictions?)
        fun onMinor(status: GPCComplianceStatus, restrictions: GPCComplianceRestrictions?)
        fun onVerifying(status: GPCComplianceStatus, restrictions: GPCComplianceRestrictions?)
        fun onAdult(status: GPCComplianceStatus)
        fun onPostponing(status: GPCComplianceStatus)
        fun onError(errorCode: GPCException, status: GPCComplianceStatus, restrictions: GPCComplianceRestrictions)
    }

    companion object {
        const val TAG = "GPCCompliance"

        const val CONFIG_NAME = "compliance_v4"
        /**
         * Recorded in the failback log when fresh data was used, in place of the formatted
         * timestamp written for a cached copy.
         */
        const val LATEST = "latest"
    }

    init {
        realNameVerification = MiscFactory.getRealNameVerification()
    }

    fun setConfigName(configName: String) {
        this.configName = configName
    }

    fun setAppearance(appearance: GPCRealNameVerificationAppearance) {
        realNameVerification.setAppearance(appearance)
    }

    fun showRealNameVerificationPanel(context: Context, listener: GPCVerificationPanelListener) {
        realNameVerification.showPanel(context, listener)
    }

    fun closeRealNameVerificationPanel() {
        realNameVerification.closePanel()
    }

    /**
     * Collects, per data source, whether fresh or cached data was used; cached becomes true only
     * when a cached source's timestamp was recorded successfully.
     */
    class FailbackRecorder {
        var cached: Boolean = false
        val failbackLog: JSONObject

        init {
            failbackLog = JSONObject()
        }

        /**
         * Returns whether the put succeeded; exceptions are logged and swallowed so a logging
         * problem does not stop the compliance flow, and callers set cached only on true.
         */
        fun recordValue(name: String, value: String?): Boolean {
            try {
                failbackLog.put(name, value)
                return true
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }

            return false
        }
    }

    /**
     * The listener may be null; each notify method then skips the listener call but still runs
     * notifyFailback, which also logs.
     */
    class ComplianceNotifier(val listener: GPCComplianceClearListener?) {

        fun notifyAdult(status: GPCComplianceStatus, failback: FailbackRecorder) {
            listener?.onAdult(status)

            notifyFailback(failback)
        }

        fun notifyPostponing(status: GPCComplianceStatus, failback: FailbackRecorder) {
            listener?.onPostponing(status)

            notifyFailback(failback)
        }

        fun notifyGuest(status: GPCComplianceStatus, restrictions: GPCComplianceRestrictions?, failback: FailbackRecorder) {
            listener?.onGuest(status, restrictions)

            notifyFailback(failback)
        }

        fun notifyMinor(status: GPCComplianceStatus, restrictions: GPCComplianceRestrictions?, failback: FailbackRecorder) {
            listener?.onMinor(status, restrictions)

            notifyFailback(failback)
        }

        fun notifyVerifying(status: GPCComplianceStatus, restrictions: GPCComplianceRestrictions?, failback: FailbackRecorder) {
            listener?.onVerifying(status, restrictions)

            notifyFailback(failback)
        }

        /**
         * No decision exists on error, so an empty status and restrictions with an empty advance
         * notice are sent, and no failback report follows.
         */
        fun notifyError(ex: GPCException) {
            listener?.onError(ex, GPCComplianceStatus(), GPCComplianceRestrictions(""))
        }

        /**
         * Reports only when cached is set; for example, fresh state plus a backup config yields a
         * log with realname set to latest and config set to the backup's time string.
         */
        fun notifyFailback(failback: FailbackRecorder) {
            if (failback.cached) {
                val data = failback.failbackLog.toString()
                LogUtils.w(TAG, "failback log:$data")
                listener?.didFailback(data)
            }
        }
    }

    /**
     * Entry point: the verification state is requested first, and the config is loaded only inside
     * that callback, so the failback log is filled in order realname, then config.
     */
    fun check(listener: GPCComplianceClearListener) {
        val notifier = ComplianceNotifier(listener)
        val failback = FailbackRecorder()

        // The callback receives an exception holder, the result (possibly cached) and the time in
        // milliseconds when that result was last updated.
        realNameVerification.requestState { ex, result, updatedTime ->
            if (result == null) {
                // A null result means no state at all, fresh or cached, so the check ends with
                // error 330101 wrapping the original exception.
                LogUtils.e(TAG, "realname verification result is null.${ex.getCode()}")
                val callbackError = GPCException.exception("330101",
                        null,
                        "20", ex)
                notifier.notifyError(callbackError)
                return@requestState
            }

            // An exception together with a non-null result means the cached state is being used;
            // updatedTime is milliseconds, so 1700000000000 becomes 1700000000 seconds before
            // formatting.
            if (ex.isOccurred) {
                LogUtils.d(TAG, "using realname verification result cache.${ex.getCode()}")

                val stamp = GPCEasternStandardTime()
                stamp.initWithTimestampOfSecond(updatedTime / 1000)
                if (failback.recordValue("realname", stamp.stringValue)) {
                    failback.cached = true
                }
            } else {
                failback.recordValue("realname", LATEST)
            }

            // The state is published to the data center module, when present, before any decision,
            // so it is stored on the exempted path too.
            if (ModulesManager.dataCenterModule() != null) {
                ModulesManager.dataCenterModule().put("RealnameVerificationState", result)
            }

            // Exempted players skip config loading entirely: every switch is turned off and the
            // result is reported as postponing.
            if (GPCRealNameVerificationState.GPCRealNameVerificationExempted == result.state) {
                LogUtils.d(TAG, "state Exempted")
                val status = GPCComplianceStatus()
                status.realNameVerificationResult = result
                status.isRealNameVerficationEnable = false
                status.realNameVerficationMode = GPCComplianceStatus.RealnameMode.MODE_GRACEFULLY
                status.isGuestRestrictEnable = false
                status.isMinorsRestrictEnable = false
                notifier.notifyPostponing(status, failback)
                return@requestState
            }

            // A new GPCAppConfigService is created per check; exactly one of the two listener
            // methods decides how judgeCompliance is reached.
            GPCAppConfigService().loadConfig(this@GPCCompliance.configName, object : GPCAppConfigService.AppConfigListener {
                override fun onAppConfigLoadFinished(appConfig: GPCAppConfig?, serverTime: GPCEasternStandardTime) {
                    // Fresh config does not set cached, so the failback report depends only on
                    // whether the state came from cache.
                    failback.recordValue("config", LATEST)
                    this@GPCCompliance.judgeCompliance(appConfig, serverTime, result, failback, notifier)
                }

                // With no backup, the error is raised whether or not ex has occurred.
                override fun onAppConfigLoadFailed(appConfigBackups: GPCAppConfigBackup?, serverTime: GPCEasternStandardTime, ex: GPCException) {
                    if (appConfigBackups == null) {
                        LogUtils.e(TAG, "load AppConf Error.")

                        val error = GPCException.exception("330102",
                                null,
                                "20", ex)
                        notifier.notifyError(error)
                    } else {
                        LogUtils.d(TAG, "load from backup.")
                        val bakup = GPCEasternStandardTime()
                        // The backup timestamp is also milliseconds and converted to seconds;
                        // recording it marks the run as cached even if the state was fresh.
                        bakup.initWithTimestampOfSecond(appConfigBackups.backupsTimeStamp / 1000)
                        if (failback.recordValue("config", bakup.stringValue)) {
                            failback.cached = true
                        }

                        // The backup config is judged exactly as a fresh one, with the same server
                        // time and verification result.
                        this@GPCCompliance.judgeCompliance(appConfigBackups.appConf, serverTime, result, failback, notifier)
                    }
                }

            })
        }
    }

    /**
     * Turns a config and a verification result into a status and one notification; with a null
     * notifier it still computes everything but reports nothing.
     */
    fun judgeCompliance(configration: GPCAppConfig?,
                        serverTime: GPCEasternStandardTime, result: GPCRealNameVerificationResult,
                        failback: FailbackRecorder,
                        notifier: ComplianceNotifier?) {
        // A null config or raw string is parsed as an empty string; if parsing yields null, error
        // 330103 is sent, or the method returns silently when notifier is null.
        val complianceConfig = GPCComplianceConfig.parseFromJson(configration?.getRawString() ?: "")
        if (complianceConfig == null) {
            if (notifier != null) {
                val callbackError = GPCException.exception("330103", "20")
                notifier.notifyError(callbackError)
            }
            return
        }

        LogUtils.d(TAG, complianceConfig.toString())


        // Master switch: when off, the per-feature sections are ignored and the player is reported
        // as postponing.
        val enable = complianceConfig.on

        val status = GPCComplianceStatus()
        status.realNameVerificationResult = result
        if (!enable) {
            status.isRealNameVerficationEnable = false
            status.realNameVerficationMode = GPCComplianceStatus.RealnameMode.MODE_GRACEFULLY
            status.isGuestRestrictEnable = false
            status.isMinorsRestrictEnable = false
            notifier?.notifyPostponing(status, failback)
            return
        }

        // Each section follows the same rule: a missing section disables that feature, and a
        // present section uses its own on flag.
        if (complianceConfig.realNameConfig == null) {
            status.isRealNameVerficationEnable = false
            status.realNameVerficationMode = GPCComplianceStatus.RealnameMode.MODE_GRACEFULLY
        } else {
            complianceConfig.realNameConfig?.let {
                status.isRealNameVerficationEnable = it.on
                status.realNameVerficationMode = GPCComplianceStatus.RealnameMode.getMode(it.mode)
            }
        }

        if (complianceConfig.guestComplianceConfig == null) {
            status.isGuestRestrictEnable = false
        } else {
            complianceConfig.guestComplianceConfig?.let {
                status.isGuestRestrictEnable = it.on
            }
        }

        if (complianceConfig.minorsComplianceConfig == null) {
            status.isMinorsRestrictEnable = false
        } else {
            complianceConfig.minorsComplianceConfig?.let {
                status.isMinorsRestrictEnable = it.on
            }
        }

        // True for every state except Authorized, meaning the player is a guest or has submitted
        // verification; authorized players are then split by isMinor.
        val compliance = result.state != GPCRealNameVerificationState.GPCRealNameVerificationAuthorized
        if (compliance) {

            // Built only when guest restriction is enabled, which already implies the guest
            // section exists; the guest and verifying branches both share this value.
            val restrictions = if (status.isGuestRestrictEnable) {
                this.createGuestRestrictions(result, complianceConfig)
            } else {
                null
            }

            // Timestamp is set for guests and verifying players, and for minors only when minor
            // restriction is enabled; adults keep the default status timestamp.
            status.timestamp = getServerTimeMillis(configration, serverTime)

            if (GPCRealNameVerificationState.GPCRealNameVerificationSumbitted == result.state) {
                LogUtils.d(TAG, "player is guest, in verifying.")

                // Without a verifying config the player is treated as an adult
                var isAsAdult = true
                complianceConfig.verifyingConfig?.let {
                    if (!it.asAdult) {
                        isAsAdult = false
                    }
                }

                // Both cases are reported through onVerifying; only the restrictions differ, null
                // when the verifying player is treated as an adult.
                if (!isAsAdult) {
                    LogUtils.d(TAG, "asGuest")

                    notifier?.notifyVerifying(status, restrictions, failback)
                } else {
                    LogUtils.d(TAG, "asAdult")

                    notifier?.notifyVerifying(status, null, failback)
                }
            } else {
                LogUtils.d(TAG, "player is guest.")

                notifier?.notifyGuest(status, restrictions, failback)
            }
        } else {
            if (!result.isMinor) {
                LogUtils.d(TAG, "player is adult.")

                notifier?.notifyAdult(status, failback)
            } else {
                var restrictions: GPCComplianceRestrictions? = null

                // With minor restriction disabled, a minor is still reported through onMinor but
                // with null restrictions.
                if (status.isMinorsRestrictEnable) {
                    restrictions = this.createMinorRestrictions(result, complianceConfig)

                    status.timestamp = getServerTimeMillis(configration, serverTime)
                }

                LogUtils.d(TAG, "player is minor.")

                notifier?.notifyMinor(status, restrictions, failback)
            }

        }
    }
    /**
     * Device time is used unless a config exists, is not local, and the server time has a
     * timestamp; then seconds are scaled, for example 1700000000 becomes 1700000000000.
     */
    fun getServerTimeMillis(configRequest: GPCAppConfig?,
                            serverTime: GPCEasternStandardTime): Long {
        val local = if (configRequest == null) true else configRequest.isLocalConfig
        LogUtils.d(TAG, "using server time judge? $local")
        var timeMillisOfCurrent = System.currentTimeMillis()
        if (!local && serverTime.timestamp != null) {
            timeMillisOfCurrent = 1000 * serverTime.timestamp!!
        }
        return timeMillisOfCurrent
    }

    /**
     * Without a guest section it returns restrictions with an empty notice and all three parts
     * null; judgeCompliance never takes that branch, because guest restriction is enabled only
     * when the section exists.
     */
    fun createGuestRestrictions(state: GPCRealNameVerificationResult,
                                complianceConfig: GPCComplianceConfig): GPCComplianceRestrictions {

        if (complianceConfig.guestComplianceConfig == null) {
            LogUtils.d(TAG, "Do not find guest compliance config.")

            val restrictions = GPCComplianceRestrictions("")
            restrictions.duration = null
            restrictions.time = null
            restrictions.purchase = null
            return restrictions
        }

        var advanceNotice = ""
        complianceConfig.guestComplianceConfig?.advanceNotice?.let {
            advanceNotice = it
        }
        val restrictions = GPCComplianceRestrictions(advanceNotice)

        complianceConfig.guestComplianceConfig?.let {
            restrictions.duration = this.createDurationRestriction(state, it.durationAllowed)
            restrictions.time = this.createTimeRestriction(it.periodAllowed)

            // The purchase cap is optional; when present, its restricted text is attached to the
            // purchase restriction after it is created.
            if (it.paymentCap == null) {
                restrictions.purchase = null
            } else {
                it.paymentCap?.let {cap->
                    restrictions.purchase = this.createPurchaseRestriction(cap.cap)
                    restrictions.purchase?.setText(GPCPurchaseRestrictionText(cap.text.restricted))
                }
            }
        }

        return restrictions
    }

    /**
     * Mirrors createGuestRestrictions, except that the purchase cap is chosen from staged caps
     * keyed by the player's juvenilesLevel.
     */
    fun createMinorRestrictions(state: GPCRealNameVerificationResult,
                                complianceConfig: GPCComplianceConfig): GPCComplianceRestrictions {
        if (complianceConfig.minorsComplianceConfig == null) {
            LogUtils.d(TAG, "Do not find minors compliance config.")
            val restrictions = GPCComplianceRestrictions("")
            restrictions.duration = null
            restrictions.time = null
            restrictions.purchase = null
            return restrictions
        }

        var advanceNotice = ""
        complianceConfig.minorsComplianceConfig?.advanceNotice?.let {
            advanceNotice = it
        }
        val restrictions = GPCComplianceRestrictions(advanceNotice)

        complianceConfig.minorsComplianceConfig?.let {minorsConfig ->
            restrictions.duration = this.createDurationRestriction(state, minorsConfig.durationAllowed)
            restrictions.time = this.createTimeRestriction(minorsConfig.periodAllowed)

            if (minorsConfig.stagedPaymentCap == null) {
                restrictions.purchase = null
            } else {
                minorsConfig.stagedPaymentCap?.let {paycap ->
                    if (!paycap.stages.containsKey(state.juvenilesLevel)) {
                        LogUtils.e(TAG, "Do not find stage in config." + state.juvenilesLevel)
                        restrictions.purchase = null
                    } else {
                        paycap.stages[state.juvenilesLevel]?.let {stage ->
                            restrictions.purchase = this.createPurchaseRestriction(stage.cap)
                            restrictions.purchase?.setText(GPCPurchaseRestrictionText(stage.text.restricted))
                        }
                    }
                }
            }
        }

        return restrictions
    }

    /**
     * Copies the single, daily and monthly limits into a new restriction; 0.0 and -1.0 are written
     * as those exact values, and any other value is copied through Double.valueOf.
     */
    fun createPurchaseRestriction(cap: GPCComplianceConfig.Cap?): GPCPurchaseRestriction? {
        if (cap == null) {
            return null
        }

        val rest = GPCPurchaseRestriction()
        if (cap.single == 0.0) {
            rest.single = 0.0
        } else if (cap.single == -1.0) {
            rest.single = -1.0
        } else {
            rest.single = java.lang.Double.valueOf(cap.single)
        }

        if (cap.daily == 0.0) {
            rest.daily = 0.0
        } else if (cap.daily == -1.0) {
            rest.daily = -1.0
        } else {
            rest.daily = java.lang.Double.valueOf(cap.daily)
        }

        if (cap.monthly == 0.0) {
            rest.monthly = 0.0
        } else if (cap.monthly == -1.0) {
            rest.monthly = -1.0
        } else {
            rest.monthly = java.lang.Double.valueOf(cap.monthly)
        }

        return rest
    }

    /**
     * Text and rotation are set before branching so both results carry them; the holiday flag of
     * the verification result selects legalHolidays or general.
     */
    fun createDurationRestriction(state: GPCRealNameVerificationResult,
        allowed: GPCComplianceConfig.DurationAllowed?): GPCComplianceDurationRestriction? {
        if (allowed == null) {
            return null
        }

        val rest = GPCComplianceDurationRestriction()
        rest.text = GPCComplianceDurationRestrictionText(allowed.text.staged, allowed.text.alert, allowed.text.executed, allowed.text.restricted)
        rest.rotation = allowed.rotation

        val isHoliday = state.isHoliday
        // An allowance of 0.0 is mapped to UNLIMITED: on a holiday with legalHolidays 3.0 the
        // duration is 3.0, while general 0.0 on a regular day gives UNLIMITED.
        if (isHoliday) {
            if (0.0 == allowed.legalHolidays) {
                rest.duration = GPCComplianceDurationRestriction.UNLIMITED
                return rest
            }
            rest.duration = allowed.legalHolidays
        } else {
            if (0.0 == allowed.general) {
                rest.duration = GPCComplianceDurationRestriction.UNLIMITED
                return rest
            }
            rest.duration = allowed.general
        }

        return rest
    }

    /**
     * Returns null when no period is configured; otherwise the from and to values become start and
     * end, with alert, executed and restricted texts attached.
     */
    fun createTimeRestriction(allowed: GPCComplianceConfig.PeriodAllowed?): GPCComplianceTimeRestriction? {
        if (allowed == null) {
            return null
        }

        val rest = GPCComplianceTimeRestriction()
        rest.start = allowed.from
        rest.end = allowed.to
        rest.text = GPCComplianceTimeRestrictionText(allowed.text.alert, allowed.text.executed, allowed.text.restricted)

        return rest
    }
}
