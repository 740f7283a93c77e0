/*
 * Default proxy that reads the user id from the current session on each call.
 */
package com.garbelix.sdk.payment;

import com.garbelix.sdk.account.GPCSessionManager;

/**
 * The user of the current session.
 */
public class GPCRepaymentDefaultCompatProxy implements GPCRepaymentCompatProxy {
    @Override
    public String getUserId() {
        // Reads the id on every call, so it follows whichever session is current.
        return GPCSessionManager.sharedInstance().currentSession().getUserId();
    }
}
