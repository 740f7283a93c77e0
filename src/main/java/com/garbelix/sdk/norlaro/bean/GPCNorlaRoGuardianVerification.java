/*
 * Parses the guardian verification settings into two parts: one above adolescence holding a label
 * and a value, and a childhood part that also holds a URL and a status. Both parts are created up
 * front and attached only after parsing succeeds, and each value read is logged at debug level.
 */
package com.garbelix.sdk.norlaro.bean;

import com.garbelix.util.LogUtils;

import org.json.JSONObject;

public class GPCNorlaRoGuardianVerification {
    public static final String LOG_TAG = "GPCNorlaRoGuardianVerification";
    public GPCGuardianVerificationAboveAdolescence aboveAdolescence;
    public GPCGuardianVerificationChildhood childhood;

    public static GPCNorlaRoGuardianVerification createFromJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // The local name agreement refers to this guardian verification bean.
        GPCNorlaRoGuardianVerification agreement = new GPCNorlaRoGuardianVerification();
        try {
            // Both parts exist before the keys are checked, so an absent key gives a part with its
            // own defaults rather than a null part.
            GPCGuardianVerificationAboveAdolescence aboveAdolescence = new GPCGuardianVerificationAboveAdolescence();
            GPCGuardianVerificationChildhood childhood = new GPCGuardianVerificationChildhood();

            if (jsonObject.has("aboveAdolescence")) {
                // A key whose value is not a JSON object throws here; the catch then skips the two
                // setters below, so both parts stay null, even one already filled.
                JSONObject jo = jsonObject.getJSONObject("aboveAdolescence");
                aboveAdolescence.setLabel(jo.optString("label"));
                LogUtils.d(LOG_TAG, "createGuardianVerification aboveAdolescence.label is:" + aboveAdolescence.getLabel());
                // optInt gives 0 for a missing or non-numeric value.
                aboveAdolescence.setValue(jo.optInt("value"));
                LogUtils.d(LOG_TAG, "createGuardianVerification aboveAdolescence.value is:" + aboveAdolescence.getValue());
            }

            if (jsonObject.has("childhood")) {
                JSONObject jo = jsonObject.getJSONObject("childhood");
                childhood.setLabel(jo.optString("label"));
                LogUtils.d(LOG_TAG, "createGuardianVerification childhood.label is:" + childhood.getLabel());
                childhood.setValue(jo.optInt("value"));
                LogUtils.d(LOG_TAG, "createGuardianVerification childhood.value is:" + childhood.getValue());
                childhood.setUrl(jo.optString("url"));
                LogUtils.d(LOG_TAG, "createGuardianVerification childhood.url is:" + childhood.getUrl());
                childhood.setStatus(jo.optInt("status"));
                LogUtils.d(LOG_TAG, "createGuardianVerification childhood.status is:" + childhood.getStatus());
            }
            // Reached only when no exception occurred; both parts are attached together.
            agreement.setAboveAdolescence(aboveAdolescence);
            agreement.setChildhood(childhood);
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "", e);
        }
        return agreement;
    }

    public GPCGuardianVerificationChildhood getChildhood() {
        return childhood;
    }

    public void setChildhood(GPCGuardianVerificationChildhood childhood) {
        this.childhood = childhood;
    }

    public GPCGuardianVerificationAboveAdolescence getAboveAdolescence() {
        return aboveAdolescence;
    }

    public void setAboveAdolescence(GPCGuardianVerificationAboveAdolescence aboveAdolescence) {
        this.aboveAdolescence = aboveAdolescence;
    }

    @Override
    public String toString() {
        return "GPCNorlaRoGuardianVerification{" +
                "aboveAdolescence=" + aboveAdolescence +
                ", childhood=" + childhood +
                '}';
    }
}
