/*
 * Declares the server calls behind the agreement API. Five of the seven calls take an SSO token
 * string, and every call reports back through a listener rather than a return value.
 */
package com.garbelix.sdk.norlaro.service;

import com.garbelix.sdk.norlaro.bean.GPCAgreement;
import com.garbelix.sdk.norlaro.listener.GPCAssignedAgreementsRequestForTerminationListener;
import com.garbelix.sdk.norlaro.listener.GPCAssignedAgreementsRequestListener;
import com.garbelix.sdk.norlaro.listener.GPCGuardianVerificationRequestListener;
import com.garbelix.sdk.norlaro.listener.GPCSigningListener;
import com.garbelix.sdk.norlaro.listener.GPCStatusRequestListener;
import com.garbelix.sdk.norlaro.listener.GPCTerminateRequestListener;

import java.util.List;

/**
 * The agreement-signing server calls (policy list, status, agree, disagree, guardian state).
 */
public interface NorlaRoService {
    /**
     * Takes no token, unlike the status, signing and termination calls.
     */
    void requestAssignedAgreementsForSetting(GPCAssignedAgreementsRequestListener listener);

    /**
     * Answers with the signed file and a termination alert, for use before terminating.
     */
    void requestAssignedAgreementsForSigned(GPCAssignedAgreementsRequestForTerminationListener listener);

    void requestGuardianVerificationState(String ssoToken, GPCGuardianVerificationRequestListener listener);

    void requestStatus(String ssoToken, GPCStatusRequestListener listener);

    /**
     * Signs the given GPCAgreement list for the token's user.
     */
    void sign(String ssoToken, List<GPCAgreement> agreements, GPCSigningListener listener);

    /**
     * Same as sign, plus the guardian verification state as an int.
     */
    void signKRSpecialConditions(String ssoToken, List<GPCAgreement> agreements, int guardianVerification, GPCSigningListener listener);

    /**
     * Takes only the token and reports through GPCTerminateRequestListener, which carries just an
     * exception.
     */
    void terminate(String ssoToken, GPCTerminateRequestListener listener);
}
