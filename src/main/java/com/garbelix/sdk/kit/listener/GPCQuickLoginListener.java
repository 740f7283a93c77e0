/*
 * Quick login callbacks: OnError carries a GPCException, and OnLoggedIn carries a GPCSession.
 */
package com.garbelix.sdk.kit.listener;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.error.GPCException;

public interface GPCQuickLoginListener {
    void OnError(GPCException exception);

    void OnLoggedIn(GPCSession session);
}
