/*
 * Declares the agreement-signing API. Requests answer through listeners instead of return values.
 * Signing and termination each have a controller object. Setters supply the compat proxy and the
 * guardian verification object that the signing calls depend on.
 */
package com.garbelix.sdk.norlaro;

import com.garbelix.sdk.norlaro.auth.GuardianVerification;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoFile;
import com.garbelix.sdk.norlaro.listener.GPCAssignedAgreementsRequestListener;
import com.garbelix.sdk.norlaro.listener.GPCGuardianVerificationRequestListener;
import com.garbelix.sdk.norlaro.listener.GPCSigningListener;
import com.garbelix.sdk.norlaro.listener.GPCStatusRequestListener;

/**
 * Agreement signing: status, signing, the settings page list, termination and guardian state.
 */
public interface GPCNorlaRo {
    void requestAssignedAgreements(GPCAssignedAgreementsRequestListener listener);

    GPCNorlaRoController signing();

    GPCAgreementTerminationController termination();

    /**
     * Supplies the game id, user id, secret key and SSO token access used by the signing calls.
     */
    void setCompatProxy(GPCNorlaRoCompatProxy compatProxy);

    void setGuardianVerification(GuardianVerification guardianVerification);

    /**
     * Delivers the answer through GPCStatusRequestListener, which carries both the exception and
     * the status.
     */
    void requestStatus(GPCStatusRequestListener listener);

    void sign(GPCNorlaRoFile file, GPCSigningListener listener);

    /**
     * Like sign, but also passes the guardian verification state as an int, matching
     * NorlaRoService.signKRSpecialConditions.
     */
    void signKRSpecialConditions(GPCNorlaRoFile file, int guardianVerificationState, GPCSigningListener listener);

    void requestGuardianVerificationState(GPCGuardianVerificationRequestListener listener);
}
