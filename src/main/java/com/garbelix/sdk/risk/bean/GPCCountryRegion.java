package com.garbelix.sdk.risk.bean;

/**
 * A region as the backend names it (e.g. "CN", "OTHER").
 */
public class GPCCountryRegion {
    /**
     * The region code exactly as received, with no checks or case changes.
     */
    private final String data;

    public GPCCountryRegion(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
