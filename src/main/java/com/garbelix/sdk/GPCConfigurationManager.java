/*
 * Lazily creates one process-wide manager under a lock. Its configuration object is made once and
 * the same instance is always returned, so callers change it in place.
 */
package com.garbelix.sdk;

/**
 * Holds the one configuration the SDK reads from.
 */
public class GPCConfigurationManager {
    private static GPCConfigurationManager instance;
    private final GPCConfiguration configuration = new GPCConfiguration();

    public static synchronized GPCConfigurationManager sharedInstance() {
        if (instance == null) {
            instance = new GPCConfigurationManager();
        }
        return instance;
    }

    public GPCConfiguration configuration() {
        return configuration;
    }
}
