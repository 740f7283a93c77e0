package com.garbelix.sdk.account.ssotoken;

import com.garbelix.sdk.error.GPCException;

/**
 * What a module needs from the account side to open a web page for the player: a web SSO token.
 */
public interface GPCSSOTokenCompatProxy {

    /**
     * The default proxy calls back with error 115001 and a null token when there is no session.
     */
    void getSSOTokenForWeb(GPCGetWebSSOTokenListener listener);

    interface GPCGetWebSSOTokenListener {
        void onComplete(GPCException error, String token);
    }
}
