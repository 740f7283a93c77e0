package com.garbelix.sdk.utils.modules.matcher;

/**
 * Gives the URL of a server (base URL, no trailing slash).
 */
public interface IURLMatcher {
    /**
     * Those made by LocalConfigManager never return null, but give "" when the config lacks the
     * section.
     */
    String URL();
}
