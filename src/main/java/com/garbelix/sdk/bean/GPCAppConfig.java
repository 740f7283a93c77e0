package com.garbelix.sdk.bean;

/**
 * An app config as the server sends it (JSON text); local when it is the stored copy.
 */
public class GPCAppConfig {
    private final String rawString;
    private final boolean localConfig;

    /**
     * rawString is kept as given, unparsed. Subclasses such as GPCPrimaryAppConfig read it.
     */
    public GPCAppConfig(String rawString, boolean localConfig) {
        this.rawString = rawString;
        this.localConfig = localConfig;
    }

    public String getRawString() {
        return rawString;
    }

    public boolean isLocalConfig() {
        return localConfig;
    }

    @Override
    public String toString() {
        // Includes the whole raw config text.
        return getClass().getSimpleName() + "{local=" + localConfig + ", " + rawString + "}";
    }
}
