/*
 * Says whether the player is in a region, and the current one.
 */
package com.garbelix.sdk.risk.listener;

import com.garbelix.sdk.error.GPCException;

public interface GPCRegionCheckingListener {
    void onComplete(GPCException exception, boolean isInRegion, String currentRegion);
}
