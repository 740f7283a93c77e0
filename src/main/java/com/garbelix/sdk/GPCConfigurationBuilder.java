package com.garbelix.sdk;

/**
 * Fills a configuration (the older way of configuring the SDK).
 */
public interface GPCConfigurationBuilder {
    /**
     * Fills the passed configuration in place; nothing is returned.
     */
    void build(GPCConfiguration configuration);
}
