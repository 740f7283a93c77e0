/*
 * Declares the consent server calls. Policies and consents travel as prepared strings, not lists.
 * Each call answers through a listener, and a separate setter holds the timeout.
 */
package com.garbelix.sdk.norlaro.service;

import com.garbelix.sdk.norlaro.listener.GPCCheckCOPPAStatusListener;
import com.garbelix.sdk.norlaro.listener.GPCRestoreAllAgreementsListener;
import com.garbelix.sdk.norlaro.listener.GPCRestoreAssignedAgreementsListener;
import com.garbelix.sdk.norlaro.listener.GPCSigningListener;
import com.garbelix.sdk.norlaro.listener.GPCStatusRequestListener;

/**
 * The consent (CMP) calls: pending check, the three signing forms, consent update, COPPA, and the
 * restore of what the last check returned.
 */
public interface NorlaRoServiceV2 {
    /**
     * Passes dps and ext as strings and answers through GPCStatusRequestListener, unlike the split
     * success and failure listener that GPCNorlaRoV2 exposes for the same check.
     */
    void checkAgreementsPendingSigning(String ssoToken, String dps, String ext, GPCStatusRequestListener listener);

    void setTimeout(long timeoutMillis);

    void checkCOPPAStatus(String ssoToken, GPCCheckCOPPAStatusListener listener);

    void signNormal(String ssoToken, String policies, GPCSigningListener listener);

    /**
     * The KR form of signing, which adds the guardian verification state as an int.
     */
    void signKO(String ssoToken, String policies, int guardianVerificationState, GPCSigningListener listener);

    /**
     * The EU form of signing, which adds the consents string next to the policies.
     */
    void signEU(String ssoToken, String policies, String consents, GPCSigningListener listener);

    void updateCMP(String ssoToken, String policies, String consents, GPCSigningListener listener);

    /**
     * Both restore calls take no token.
     */
    void restoreAllAgreements(GPCRestoreAllAgreementsListener listener);

    void restoreAssignedAgreements(GPCRestoreAssignedAgreementsListener listener);
}
