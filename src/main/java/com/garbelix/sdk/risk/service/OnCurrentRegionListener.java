/*
 * Receives the current region from RiskService, or an error.
 */
package com.garbelix.sdk.risk.service;

import com.garbelix.sdk.error.GPCException;

public interface OnCurrentRegionListener {
    void onComplete(GPCException exception, String currentRegion);
}
