package com.garbelix.sdk.account.passport.listener;

import com.garbelix.sdk.account.passport.bean.GPCPassportTokenResult;
import com.garbelix.sdk.error.GPCException;

/**
 * The exception is a none exception only when the result is not null.
 */
public interface GPCPassportLoginManagerRequestTokenListener {
    /**
     * @param result the passport token, or null when the page failed or was cancelled
     */
    void onLoginGPCPassportResult(GPCException exception, GPCPassportTokenResult result);
}
