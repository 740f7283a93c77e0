package com.garbelix.sdk.service.network.http;

/**
 * Whether a request that failed on the network is sent again.
 */
public enum HTTPRetryStrategy {
    CLOSE, IMMEDIATELY_ONCE
}
