package com.garbelix.sdk.risk.service;

/**
 * Asks the backend which region the player is in.
 */
public interface RiskService {
    /**
     * Same request as the overload below, without explicit timeouts.
     */
    void getCurrentRegion(OnCurrentRegionListener listener);

    /**
     * @param connectTimeout connection timeout in milliseconds
     * @param readTimeout    read timeout in milliseconds
     */
    void getCurrentRegion(int connectTimeout, int readTimeout, OnCurrentRegionListener listener);
}
