/*
 * Receives a bind result: the error, plus the user id and binding profile only on success.
 */
package com.garbelix.sdk.account.service;

import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.error.GPCException;

public interface BindThirdPartyAccountListener {
    void onComplete(GPCException exception, String userId, GPCUserBindingProfile userBindingProfile);
}
