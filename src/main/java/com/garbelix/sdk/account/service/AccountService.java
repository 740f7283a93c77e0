/*
 * Declares the account calls the SDK makes to its backend, each asynchronous and answered through
 * a listener. Most calls pass the raw answer to a GPCServiceRequestFinishListener for the caller
 * to parse. The access-key check and the bind call instead report through their own listener
 * types, with the results already read.
 */
package com.garbelix.sdk.account.service;

import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;

/**
 * The account API of the backend. The login calls hand the raw answer ({"error":{"code"},"data"})
 * to the listener; GPCLogin reads it.
 */
public interface AccountService {
    /**
     * Answers with a pass flag and the data object rather than the raw response.
     */
    void requestVerifyAccessKey(String accessKey, VerifyAccessKeyListener listener);

    void checkDeviceHasBind(GPCServiceRequest.GPCServiceRequestFinishListener listener);

    void checkThirdPartyAccountHasBind(GPCThirdPartyAuthorizationProfile profile,
                                       GPCServiceRequest.GPCServiceRequestFinishListener listener);

    void createAndLoginWithDevice(GPCServiceRequest.GPCServiceRequestFinishListener listener);

    void createAndLoginWithThirdPartyAuthorization(GPCThirdPartyAuthorizationProfile profile,
                                                   GPCServiceRequest.GPCServiceRequestFinishListener listener);

    void loginAsGuest(GPCServiceRequest.GPCServiceRequestFinishListener listener);

    void loginWithThirdPartyAccount(GPCThirdPartyAuthorizationProfile profile,
                                    GPCServiceRequest.GPCServiceRequestFinishListener listener);

    /**
     * Takes the current access key so the server knows which account receives the third-party
     * binding.
     */
    void bindToThirdPartyAccount(String accessKey, GPCThirdPartyAuthorizationProfile profile,
                                 BindThirdPartyAccountListener listener);

    /**
     * The account's profile: {"user_id","login_type","bindings":[{type,has_bound,display_name,key}]}.
     */
    void requestUserProfile(String accessKey, GPCServiceRequest.GPCServiceRequestFinishListener listener);
}
