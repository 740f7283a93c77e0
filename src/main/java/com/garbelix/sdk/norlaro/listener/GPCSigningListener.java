/*
 * Single signing callback; its only argument is a GPCException.
 */
package com.garbelix.sdk.norlaro.listener;

import com.garbelix.sdk.error.GPCException;

public interface GPCSigningListener {
    void onSigned(GPCException exception);
}
