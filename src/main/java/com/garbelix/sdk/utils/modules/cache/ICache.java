package com.garbelix.sdk.utils.modules.cache;

/**
 * Text kept by name.
 */
public interface ICache {
    /**
     * Replaces whatever was kept under the name.
     */
    void write(String name, String data);

    /** "" when nothing is kept under the name. */
    String read(String name);
}
