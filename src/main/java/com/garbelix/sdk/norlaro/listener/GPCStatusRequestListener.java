/*
 * Answer to a status request: a GPCException and a GPCNorlaRoStatus.
 */
package com.garbelix.sdk.norlaro.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoStatus;

public interface GPCStatusRequestListener {
    void onResponse(GPCException exception, GPCNorlaRoStatus status);
}
