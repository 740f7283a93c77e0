/*
 * Turns a JSON response string into three purchase-limit parts: which restrictions apply (single,
 * daily and monthly flags), the amounts already used, and the amounts still remaining per day and
 * month. The outer parseFromJson builds the JSONObject once and hands it to each nested type's own
 * parseFromJson, which reads its sub-object by key. Each part is parsed on its own, so one missing
 * or malformed part leaves that field null while the others still fill in. Within a part, a null
 * or absent field is only logged and keeps its Java default of false or 0.0.
 */
package com.garbelix.sdk.payment.bean;

import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCAntiAddictionResult {
    public static final String TAG = "GPCAntiAddictionResult";
    public Restriction restriction;//購買限制條件
    public UsedQuota usedQuota;//已使用額度
    public RemainingQuota remainingQuota;//剩餘額度

    /**
     * Returns null when an exception escapes, such as malformed JSON in resultString. The nested
     * parsers catch their own JSONException and return null instead, so a non-null result can
     * still hold null parts and callers must null-check each getter.
     */
    public static GPCAntiAddictionResult parseFromJson(String resultString) {
        try {
            GPCAntiAddictionResult result = new GPCAntiAddictionResult();
            JSONObject resultJson = new JSONObject(resultString);
            result.setRestriction(GPCAntiAddictionResult.Restriction.parseFromJson(resultJson));
            result.setUsedQuota(GPCAntiAddictionResult.UsedQuota.parseFromJson(resultJson));
            result.setRemainingQuota(GPCAntiAddictionResult.RemainingQuota.parseFromJson(resultJson));
            LogUtils.d(TAG, result.toString());
            return result;
        } catch (Exception e) {
            LogUtils.e(TAG, "parseFromJson AntiAddiction is error.", e);
            return null;
        }
    }

    public Restriction getRestriction() {
        return restriction;
    }

    public void setRestriction(Restriction restriction) {
        this.restriction = restriction;
    }

    public UsedQuota getUsedQuota() {
        return usedQuota;
    }

    public void setUsedQuota(UsedQuota usedQuota) {
        this.usedQuota = usedQuota;
    }

    public RemainingQuota getRemainingQuota() {
        return remainingQuota;
    }

    public void setRemainingQuota(RemainingQuota remainingQuota) {
        this.remainingQuota = remainingQuota;
    }

    @Override
    public String toString() {
        return "GPCAntiAddictionResult{" +
                "restriction=" + restriction +
                ", usedQuota=" + usedQuota +
                ", remainingQuota=" + remainingQuota +
                '}';
    }

    /**
     * Flags read from the "restriction" object. Each defaults to false when its key is null or
     * absent, so false cannot tell "not restricted" apart from "not sent".
     */
    public static class Restriction {
        public boolean single;
        public boolean daily;
        public boolean monthly;

        /**
         * isNull is true both for a missing key and for an explicit JSON null, so either case logs
         * an error and returns null rather than an empty Restriction. If "restriction" is not an
         * object, getJSONObject throws and the catch also returns null. getBoolean throws for a
         * value such as the number 1, which discards any flags already set.
         */
        public static Restriction parseFromJson(JSONObject jsonObject) {
            if (jsonObject.isNull("restriction")) {
                LogUtils.e(TAG, "restriction is null.");
                return null;
            }
            Restriction restriction = new Restriction();
            try {
                JSONObject restrictionObject = jsonObject.getJSONObject("restriction");
                // Missing flags are only warned about, not fatal: {"restriction":{"daily":true}}
                // yields single=false, daily=true, monthly=false.
                if (restrictionObject.isNull("single")) {
                    LogUtils.w(TAG, "restriction.single is null.");
                } else {
                    restriction.setSingle(restrictionObject.getBoolean("single"));
                }
                if (restrictionObject.isNull("daily")) {
                    LogUtils.w(TAG, "restriction.daily is null.");
                } else {
                    restriction.setDaily(restrictionObject.getBoolean("daily"));
                }
                if (restrictionObject.isNull("monthly")) {
                    LogUtils.w(TAG, "restriction.monthly is null.");
                } else {
                    restriction.setMonthly(restrictionObject.getBoolean("monthly"));
                }
                return restriction;
            } catch (JSONException e) {
                LogUtils.e(TAG, "parseFromJson restriction is error.", e);
                return null;
            }
        }

        public boolean isSingle() {
            return single;
        }

        public void setSingle(boolean single) {
            this.single = single;
        }

        public boolean isDaily() {
            return daily;
        }

        public void setDaily(boolean daily) {
            this.daily = daily;
        }

        public boolean isMonthly() {
            return monthly;
        }

        public void setMonthly(boolean monthly) {
            this.monthly = monthly;
        }

        @Override
        public String toString() {
            return "Restriction{" +
                    "single=" + single +
                    ", daily=" + daily +
                    ", monthly=" + monthly +
                    '}';
        }
    }

    /**
     * Amounts already spent, read from "used_quota". They are kept as double so fractional amounts
     * survive, and each defaults to 0.0 when absent.
     */
    public static class UsedQuota {
        public double daily;
        public double monthly;

        /**
         * Works the same way as Restriction.parseFromJson. A null or missing "used_quota" returns
         * null, and a value getDouble cannot convert, such as a non-numeric string, throws
         * JSONException and makes the whole part null.
         */
        public static UsedQuota parseFromJson(JSONObject jsonObject) {
            if (jsonObject.isNull("used_quota")) {
                LogUtils.e(TAG, "used_quota is null.");
                return null;
            }
            UsedQuota usedQuota = new UsedQuota();
            try {
                JSONObject usedQuotaObject = jsonObject.getJSONObject("used_quota");
                if (usedQuotaObject.isNull("daily")) {
                    LogUtils.w(TAG, "used_quota.daily is null.");
                } else {
                    usedQuota.setDaily(usedQuotaObject.getDouble("daily"));
                }
                if (usedQuotaObject.isNull("monthly")) {
                    LogUtils.w(TAG, "used_quota.monthly is null.");
                } else {
                    usedQuota.setMonthly(usedQuotaObject.getDouble("monthly"));
                }
                return usedQuota;
            } catch (JSONException e) {
                LogUtils.e(TAG, "parseFromJson used_quota is error.", e);
                return null;
            }
        }

        public double getDaily() {
            return daily;
        }

        public void setDaily(double daily) {
            this.daily = daily;
        }

        public double getMonthly() {
            return monthly;
        }

        public void setMonthly(double monthly) {
            this.monthly = monthly;
        }

        @Override
        public String toString() {
            return "UsedQuota{" +
                    "daily=" + daily +
                    ", monthly=" + monthly +
                    '}';
        }
    }

    /**
     * Amounts still allowed, read from "remaining_quota". A missing daily or monthly value reads
     * as 0.0, which looks the same as an exhausted quota.
     */
    public static class RemainingQuota {
        public double daily;
        public double monthly;

        /**
         * Parses like UsedQuota. For example, {"remaining_quota":{"daily":50.5}} gives daily=50.5
         * and monthly=0.0 with a warning for monthly, while {"remaining_quota":null} returns null.
         */
        public static RemainingQuota parseFromJson(JSONObject jsonObject) {
            if (jsonObject.isNull("remaining_quota")) {
                LogUtils.e(TAG, "remaining_quota is null.");
                return null;
            }
            RemainingQuota remainingQuota = new RemainingQuota();
            try {
                JSONObject remainingQuotaObject = jsonObject.getJSONObject("remaining_quota");
                if (remainingQuotaObject.isNull("daily")) {
                    LogUtils.w(TAG, "remaining_quota.daily is null.");
                } else {
                    remainingQuota.setDaily(remainingQuotaObject.getDouble("daily"));
                }
                if (remainingQuotaObject.isNull("monthly")) {
                    LogUtils.w(TAG, "remaining_quota.monthly is null.");
                } else {
                    remainingQuota.setMonthly(remainingQuotaObject.getDouble("monthly"));
                }
                return remainingQuota;
            } catch (JSONException e) {
                LogUtils.e(TAG, "parseFromJson remaining_quota is error.", e);
                return null;
            }
        }

        public double getDaily() {
            return daily;
        }

        public void setDaily(double daily) {
            this.daily = daily;
        }

        public double getMonthly() {
            return monthly;
        }

        public void setMonthly(double monthly) {
            this.monthly = monthly;
        }
    }
}
