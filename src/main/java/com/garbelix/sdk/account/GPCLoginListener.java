package com.garbelix.sdk.account;

import com.garbelix.sdk.error.GPCException;

/**
 * Receives the end of a login: the error (none on success) and the session that is now current.
 */
public interface GPCLoginListener {
    /**
     * On success the exception is a none exception, not null, so test isOccurred().
     */
    void onLoginFinished(GPCException exception, GPCSession session);
}
