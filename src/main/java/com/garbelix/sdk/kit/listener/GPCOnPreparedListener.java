/*
 * Callback for a prepare step; its only argument is a GPCException.
 */
package com.garbelix.sdk.kit.listener;

import com.garbelix.sdk.error.GPCException;

public interface GPCOnPreparedListener {
    void onPrepared(GPCException exception);
}
