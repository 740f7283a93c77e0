/*
 * Turns a JSON compliance document into a tree of plain mutable config objects covering real-name
 * checks, age verification, minors rules and guest rules. Parsing starts at the root companion
 * `parseFromJson(String)`, which hands the same root `JSONObject` to each section's own companion
 * parser. Each section parser reads its own sub-object and in turn calls the shared leaf parsers
 * (`PeriodAllowed`, `DurationAllowed`, `PaymentCap`, `StagedPaymentCap`, `Cap`, `Text`). Sections
 * whose key is absent or JSON null come back as null. A `JSONException` thrown at any depth
 * travels up to the root parser, which logs it and returns null for the whole config.
 */
package com.garbelix.sdk.compliance.bean

import com.garbelix.util.LogUtils
import com.garbelix.util.isNullOrEmpty
import org.json.JSONException
import org.json.JSONObject

/**
 * Root of the parsed tree; it is meant to be built by the companion `parseFromJson`, and every
 * field stays at its default when its key is missing.
 */
class GPCComplianceConfig {
    /**
     * Set from the root "on" integer, where any nonzero value means true (for example 2 gives
     * true); it stays false when the key is absent.
     */
    var on: Boolean = false
    /**
     * Each section is null when its key is missing or JSON null in the root object, so callers
     * must null-check before reading section flags.
     */
    var realNameConfig: RealNameConfig? = null
    var guestComplianceConfig: GuestComplianceConfig? = null
    var minorsComplianceConfig: MinorsComplianceConfig? = null
    var verifyingConfig: VerifyingConfig? = null

    class RealNameConfig {
        companion object {
            const val MODE_FORCE = "force"
            const val MODE_GRACEFULLY = "gracefully"

            /**
             * Reads the "realname" sub-object; `isNull` is true both for a missing key and for an
             * explicit JSON null. `getJSONObject` throws `JSONException` if the value is not an
             * object, and that exception reaches the root parser.
             */
            fun parseFromJson(jsonObject: JSONObject): RealNameConfig? {
                if (jsonObject.isNull("realname")) {
                    return null
                }
                val realnameObject = jsonObject.getJSONObject("realname")
                val realnameConfig = RealNameConfig()
                if (!realnameObject.isNullOrEmpty("on")) {
                    realnameConfig.on = realnameObject.getInt("on") != 0
                }
                if (!realnameObject.isNullOrEmpty("mode")) {
                    // The comparison is exact and case-sensitive, so only "gracefully" keeps
                    // graceful mode. For example, "Gracefully" or "soft" both become `MODE_FORCE`.
                    realnameConfig.mode = if (MODE_GRACEFULLY.equals(realnameObject.getString("mode"))) {
                        MODE_GRACEFULLY
                    } else {
                        MODE_FORCE
                    }
                }
                return realnameConfig
            }
        }

        var on: Boolean = false
        /**
         * Stays `MODE_FORCE` when "mode" is absent, so the mode is force unless it is explicitly
         * set to graceful.
         */
        var mode: String = MODE_FORCE
    }

    class MinorsComplianceConfig {
        var on: Boolean = false
        var advanceNotice = ""
        var periodAllowed: PeriodAllowed? = null
        var durationAllowed: DurationAllowed? = null
        var stagedPaymentCap: StagedPaymentCap? = null

        override fun toString(): String {
            return "MinorsComplianceConfig(on=$on, timeAllowed=$periodAllowed, durationAllowed=$durationAllowed, stagedLimit=$stagedPaymentCap)"
        }

        companion object {
            /**
             * Same pattern as the guest parser, except that minors carry a staged payment cap
             * instead of a single `PaymentCap`; each child parser reads its own key from the
             * "minors" object.
             */
            fun parseFromJson(jsonObject: JSONObject): MinorsComplianceConfig? {
                if (jsonObject.isNull("minors")) {
                    return null
                }
                val minorsObject = jsonObject.getJSONObject("minors")
                val minorsComplianceConfig = MinorsComplianceConfig()
                if (!minorsObject.isNullOrEmpty("on")) {
                    minorsComplianceConfig.on = minorsObject.getInt("on") != 0
                }
                if (!minorsObject.isNullOrEmpty("advanceNotice")) {
                    minorsComplianceConfig.advanceNotice = minorsObject.getString("advanceNotice")
                }
                // periodAllowed
                minorsComplianceConfig.periodAllowed = PeriodAllowed.parseFromJson(minorsObject)
                // durationAllowed
                minorsComplianceConfig.durationAllowed = DurationAllowed.parseFromJson(minorsObject)
                // stagedPaymentCap
                minorsComplianceConfig.stagedPaymentCap = StagedPaymentCap.parseFromJson(minorsObject)

                // Child sections that failed to parse or were absent are null here, while `on` and
                // `advanceNotice` keep their defaults (false and "").
                return minorsComplianceConfig
            }
        }
    }

    class GuestComplianceConfig {
        var on: Boolean = false
        var advanceNotice = ""
        var periodAllowed: PeriodAllowed? = null
        var durationAllowed: DurationAllowed? = null
        var paymentCap: PaymentCap? = null

        override fun toString(): String {
            return "GuestComplianceConfig(on=$on, periodAllowed=$periodAllowed, durationAllowed=$durationAllowed, paymentCap=$paymentCap)"
        }

        companion object {
            /**
             * Reads the "guest" sub-object; the periodAllowed, durationAllowed and paymentCap
             * children each return null independently when their key is missing.
             */
            fun parseFromJson(jsonObject: JSONObject): GuestComplianceConfig? {
                if (jsonObject.isNull("guest")) {
                    return null
                }
                val guestObject = jsonObject.getJSONObject("guest")
                val guestComplianceConfig = GuestComplianceConfig()
                if (!guestObject.isNullOrEmpty("on")) {
                    guestComplianceConfig.on = guestObject.getInt("on") != 0
                }
                if (!guestObject.isNullOrEmpty("advanceNotice")) {
                    guestComplianceConfig.advanceNotice = guestObject.getString("advanceNotice")
                }
                // periodAllowed
                guestComplianceConfig.periodAllowed = PeriodAllowed.parseFromJson(guestObject)
                // durationAllowed
                guestComplianceConfig.durationAllowed = DurationAllowed.parseFromJson(guestObject)
                // paymentCap
                guestComplianceConfig.paymentCap = PaymentCap.parseFromJson(guestObject)
                return guestComplianceConfig
            }
        }
    }

    class VerifyingConfig {
        /**
         * Defaults to true; it becomes false only when "asAdult" is present and parses to the
         * integer 0.
         */
        var asAdult: Boolean = true

        companion object {
            fun parseFromJson(jsonObject: JSONObject): VerifyingConfig? {
                if (jsonObject.isNull("verifying")) {
                    return null
                }

                val verifyingObject = jsonObject.getJSONObject("verifying")
                val verifyingConfig = VerifyingConfig()
                if (!verifyingObject.isNullOrEmpty("asAdult")) {
                    verifyingConfig.asAdult = verifyingObject.getInt("asAdult") != 0
                }
                return verifyingConfig
            }
        }
    }

    class StagedPaymentCap {
        /**
         * Keyed by the number that follows "stage"; `mutableMapOf` keeps insertion order, which
         * follows the iteration order of `keys()`.
         */
        var stages = mutableMapOf<Int, Stage>()

        override fun toString(): String {
            return "StagedLimit(stages=$stages)"
        }

        companion object {
            fun parseFromJson(jsonObject: JSONObject): StagedPaymentCap? {
                if (jsonObject.isNull("stagedPaymentCap")) {
                    return null
                }
                val stagedLimitObject = jsonObject.getJSONObject("stagedPaymentCap")
                val stagedLimit = StagedPaymentCap()
                // Stage keys are "stage" plus a number; each such key present is parsed, so the
                // map can have gaps: {"stage1":{...},"stage3":{...}} yields stages 1 and 3.
                for (i in stagedLimitObject.keys().asSequence().mapNotNull { it.removePrefix("stage").toIntOrNull() }) {
                    // The lookup rebuilds the key from the parsed number, so a key that differs in
                    // form is not read as itself. For example, "stage01" becomes 1 and then
                    // "stage1" is looked up. A bare "7" becomes 7, and then "stage7" is looked up
                    // and skipped if it is missing.
                    if (stagedLimitObject.isNull("stage$i")) {
                        continue
                    }
                    val stageObject = stagedLimitObject.getJSONObject("stage$i")
                    // A later key that maps to the same number overwrites the earlier entry, as
                    // with "stage01" and "stage1".
                    stagedLimit.stages[i] = Stage.parseFromJson(stageObject)
                }
                return stagedLimit
            }

        }

    }

    class PaymentCap {
        /**
         * `Text.parseFromJson` never returns null, so `text` is always an object, though its
         * strings may be empty.
         */
        var text = Text()
        var cap: Cap? = null

        override fun toString(): String {
            return "PaymentCap(text='$text', purchase=$cap)"
        }

        companion object {
            /**
             * The "paymentCap" object may lack "text" or "cap"; the result is then an empty `Text`
             * or a null `cap`, and the `PaymentCap` is still returned.
             */
            fun parseFromJson(jsonObject: JSONObject): PaymentCap? {
                if (jsonObject.isNull("paymentCap")) {
                    return null
                }

                val paymentCapObject = jsonObject.getJSONObject("paymentCap")
                val paymentCap = PaymentCap()

                paymentCap.text = Text.parseFromJson(paymentCapObject)

                paymentCap.cap = Cap.parseFromJson(paymentCapObject)

                return paymentCap
            }
        }
    }

    class DurationAllowed {
        var text = Text()
        /**
         * `general` and `legalHolidays` hold whatever double the JSON gives; 0.0 means `UNLIMITED`
         * under this class's convention.
         */
        var general = 0.0
        var legalHolidays = 0.0
        /**
         * Defaults to 1 and is overwritten only when "rotation" is present.
         */
        var rotation = 1

        companion object {
            const val UNLIMITED = 0.0
            fun parseFromJson(jsonObject: JSONObject): DurationAllowed? {
                if (jsonObject.isNull("durationAllowed")) {
                    return null
                }
                val durationAllowedObject = jsonObject.getJSONObject("durationAllowed")
                val durationAllowed = DurationAllowed()

                durationAllowed.text = Text.parseFromJson(durationAllowedObject)

                // A missing or empty "general" is set explicitly to `UNLIMITED`, so a
                // durationAllowed object with no figures allows unlimited time.
                if (!durationAllowedObject.isNullOrEmpty("general")) {
                    durationAllowed.general = durationAllowedObject.getDouble("general")
                } else {
                    durationAllowed.general = UNLIMITED
                }

                if (!durationAllowedObject.isNullOrEmpty("legalHolidays")) {
                    durationAllowed.legalHolidays = durationAllowedObject.getDouble("legalHolidays")
                } else {
                    durationAllowed.legalHolidays = UNLIMITED
                }

                // `getInt` throws `JSONException` for a non-numeric value, and the exception
                // reaches the root parser and makes the whole config null.
                if (!durationAllowedObject.isNullOrEmpty("rotation")) {
                    durationAllowed.rotation = durationAllowedObject.getInt("rotation")
                }

                return durationAllowed
            }
        }

        override fun toString(): String {
            return "DurationAllowed(text='$text', general=$general, legalHolidays=$legalHolidays, rotation=$rotation)"
        }
    }

    class PeriodAllowed {
        var text = Text()
        var from: String = ""
        var to: String = ""

        /**
         * Splits on ":" and needs exactly two parts with integer hour and minute. For example,
         * "8:30" passes, "8:30:00" fails on the part count, and "ab:10" fails through
         * `NumberFormatException`.
         */
        fun isValidTime(time: String): Boolean {
            val timeRegex = time.split(":");
            if (timeRegex.size != 2) {
                return false
            }
            try {
                val hour = Integer.parseInt(timeRegex[0])
                // Both ranges include their upper ends, so "24:00" and "23:60" pass while "-1:00"
                // and "25:00" fail.
                if (hour in 0..24) {
                    val min = Integer.parseInt(timeRegex[1])
                    if (min in 0..60) {
                        return true
                    } else {
                        return false
                    }
                } else {
                    return false
                }
            } catch (e: NumberFormatException) {
                return false
            }
        }

        // 从， 到 时间格式错误， 则无此字段
        fun isValid(): Boolean {
            return isValidTime(from) && isValidTime((to))
        }

        override fun toString(): String {
            return "TimeAllowed(text='$text', from='$from', to='$to')"
        }

        companion object {
            /**
             * Missing bounds fall back to the whole day ("0:00" to "24:00"). The text of the
             * "periodAllowed" object is parsed before validation, but it is thrown away if
             * validation fails.
             */
            fun parseFromJson(jsonObject: JSONObject): PeriodAllowed? {
                if (jsonObject.isNull("periodAllowed")) {
                    return null
                }
                val timeAllowdObject = jsonObject.getJSONObject("periodAllowed")
                val timeAllowed = PeriodAllowed()
                timeAllowed.text = Text.parseFromJson(timeAllowdObject)
                if (!timeAllowdObject.isNullOrEmpty("from")) {
                    timeAllowed.from = timeAllowdObject.getString("from")
                } else {
                    timeAllowed.from = "0:00"
                }

                if (!timeAllowdObject.isNullOrEmpty("to")) {
                    timeAllowed.to = timeAllowdObject.getString("to")
                } else {
                    timeAllowed.to = "24:00"
                }

                // If either bound is malformed, such as "9h" or "9:5:0", the whole period is
                // dropped and the parent sees null, exactly as if the key were absent.
                if (timeAllowed.isValid()) {
                    return timeAllowed
                } else {
                    return null
                }
            }
        }

    }

    class Cap {
        companion object {
            /**
             * Limits share one convention: 0.0 is `UNLIMITED` and -1.0 is `DISABLE`; the parser
             * copies the JSON numbers without interpreting them.
             */
            const val UNLIMITED = 0.0
            const val DISABLE = -1.0

            fun parseFromJson(jsonObject: JSONObject): Cap? {
                if (jsonObject.isNull("cap")) {
                    return null
                }

                val purchaseObject = jsonObject.getJSONObject("cap")
                val gpcComplianceConfig = Cap()
                // Each limit is read independently, so a "cap" object such as {"daily":100} gives
                // single, weekly and monthly of 0.0.
                if (!purchaseObject.isNullOrEmpty("single")) {
                    gpcComplianceConfig.single = purchaseObject.getDouble("single")
                }
                if (!purchaseObject.isNullOrEmpty("daily")) {
                    gpcComplianceConfig.daily = purchaseObject.getDouble("daily")
                }
                if (!purchaseObject.isNullOrEmpty("weekly")) {
                    gpcComplianceConfig.weekly = purchaseObject.getDouble("weekly")
                }
                if (!purchaseObject.isNullOrEmpty("monthly")) {
                    gpcComplianceConfig.monthly = purchaseObject.getDouble("monthly")
                }
                return gpcComplianceConfig
            }
        }

        /**
         * Defaults of 0.0 equal `UNLIMITED`, so an omitted limit reads as no limit.
         */
        var single: Double = 0.0
        var daily: Double = 0.0
        var weekly: Double = 0.0
        var monthly: Double = 0.0

        override fun toString(): String {
            return "Purchase(single=$single, daily=$daily, weekly=$weekly, monthly=$monthly)"
        }
    }

    class Text {
        var staged = ""
        var alert = ""
        var executed = ""
        var restricted = ""

        companion object {
            /**
             * Unlike the other leaf parsers, this one returns an empty `Text` instead of null when
             * "text" is missing or null, so callers never need a null check.
             */
            fun parseFromJson(jsonObject: JSONObject): Text {
                if (jsonObject.isNull("text")) {
                    return Text()
                }
                val textObject = jsonObject.getJSONObject("text")
                val text = Text()
                if (!textObject.isNullOrEmpty("staged")) {
                    text.staged = textObject.getString("staged")
                }
                if (!textObject.isNullOrEmpty("alert")) {
                    text.alert = textObject.getString("alert")
                }
                if (!textObject.isNullOrEmpty("executed")) {
                    text.executed = textObject.getString("executed")
                }
                if (!textObject.isNullOrEmpty("restricted")) {
                    text.restricted = textObject.getString("restricted")
                }

                return text
            }

        }

        override fun toString(): String {
            return "Text(staged='$staged', alert='$alert', executed='$executed', restricted='$restricted')"
        }
    }

    class Stage {
        var text = Text()
        var cap: Cap? = null

        companion object {
            /**
             * Has no null guard of its own; the caller is expected to skip JSON-null stages first,
             * as `StagedPaymentCap` does. Its `cap` may still be null when the stage has no "cap"
             * key.
             */
            fun parseFromJson(stageObject: JSONObject): Stage {
                val stage = Stage()
                stage.text = Text.parseFromJson(stageObject)
                stage.cap = Cap.parseFromJson(stageObject)
                return stage
            }
        }

        override fun toString(): String {
            return "Stage(text='$text', cap=$cap)"
        }
    }

    override fun toString(): String {
        return "GPCComplianceConfig(on=$on, realNameConfig=$realNameConfig, guestComplianceConfig=$guestComplianceConfig, minorsComplianceConfig=$minorsComplianceConfig)"
    }

    companion object {
        const val TAG = "GPCComplianceConfig"
        /**
         * Each section parser reads the same root object independently, so their order does not
         * affect the result. Malformed JSON, or a wrongly typed value at any depth, ends in the
         * catch and yields null instead of a partial config.
         */
        fun parseFromJson(json: String): GPCComplianceConfig? {
            try {
                // Throws `JSONException` for text that is not a JSON object, including an empty
                // string.
                val configRootJsonObject = JSONObject(json)
                val gpcComplianceConfig = GPCComplianceConfig()

                // on
                if (!configRootJsonObject.isNullOrEmpty("on")) {
                    gpcComplianceConfig.on = configRootJsonObject.getInt("on") != 0
                }

                // 是否开启实名认证
                gpcComplianceConfig.realNameConfig = RealNameConfig.parseFromJson(configRootJsonObject)

                // 是否让用户选择成年或未成年用户验证
                gpcComplianceConfig.verifyingConfig = VerifyingConfig.parseFromJson(configRootJsonObject)

                // 是否开启未成年模式
                gpcComplianceConfig.minorsComplianceConfig = MinorsComplianceConfig.parseFromJson(configRootJsonObject)

                // 是否开启游客模式
                gpcComplianceConfig.guestComplianceConfig = GuestComplianceConfig.parseFromJson(configRootJsonObject)

                return gpcComplianceConfig
            } catch (e: JSONException) {
                // Logs the exception with an empty message and then falls through to return null,
                // so callers only learn of the failure through the null result.
                LogUtils.e(TAG, "", e)
            }
            return null
        }
    }
}
