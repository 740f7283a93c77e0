package com.garbelix.sdk.account.service;

import com.garbelix.sdk.error.GPCException;

/**
 * In AccountServiceAGImpl a rejected key comes with pass false and no error; response is then
 * null.
 */
public interface VerifyAccessKeyListener {
    /**
     * @param pass     whether the server accepted the access key
     * @param response the "data" object of the answer, as JSON text
     */
    void onComplete(GPCException exception, boolean pass, String response);
}
