/*
 * Declares the consent API. A pending check comes first. Presigned calls then store a file, either
 * plain, with a KR guardian state, or with EU agree and disagree string lists. sign takes only a
 * listener, unlike the presigned calls that carry the file. Other calls update consent, check
 * COPPA status and restore agreements.
 */
package com.garbelix.sdk.norlaro;

import com.garbelix.sdk.norlaro.bean.GPCNorlaRoFile;
import com.garbelix.sdk.norlaro.listener.GPCCheckAgreementsPendingSigningListener;
import com.garbelix.sdk.norlaro.listener.GPCCheckCOPPAStatusListener;
import com.garbelix.sdk.norlaro.listener.GPCRestoreAllAgreementsListener;
import com.garbelix.sdk.norlaro.listener.GPCRestoreAssignedAgreementsListener;
import com.garbelix.sdk.norlaro.listener.GPCSigningListener;

import java.util.List;
import java.util.Map;

/**
 * Consent (CMP) flow: pending check, presigning before login and its upload after login, consent
 * updates, COPPA and restore.
 */
public interface GPCNorlaRoV2 {
    /**
     * Timeout in milliseconds; NorlaRoServiceV2 declares a matching setter.
     */
    void setTimeout(long timeoutMillis);

    void checkAgreementsPendingSigning(GPCCheckAgreementsPendingSigningListener listener);

    /**
     * This overload also passes extra string pairs in ext with the check.
     */
    void checkAgreementsPendingSigning(Map<String, String> ext, GPCCheckAgreementsPendingSigningListener listener);

    void presigned(GPCNorlaRoFile file);

    void presignedKRSpecialConditions(GPCNorlaRoFile file, int guardianVerificationState);

    void presignedEUSpecialConditions(GPCNorlaRoFile file, List<String> agrees, List<String> disagrees);

    void sign(GPCSigningListener listener);

    /**
     * Changes consent with agree and disagree string lists and reports through GPCSigningListener.
     */
    void updateUserConsent(List<String> agrees, List<String> disagrees, GPCSigningListener listener);

    void checkCOPPAStatus(GPCCheckCOPPAStatusListener listener);

    /**
     * This overload takes the SSO token explicitly.
     */
    void checkCOPPAStatus(String ssoToken, GPCCheckCOPPAStatusListener listener);

    void restoreAllAgreements(GPCRestoreAllAgreementsListener listener);

    void restoreAssignedAgreements(GPCRestoreAssignedAgreementsListener listener);
}
