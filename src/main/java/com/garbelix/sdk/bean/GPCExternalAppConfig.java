package com.garbelix.sdk.bean;

/**
 * A primary app config that the game got elsewhere: its JSON text and the server time (seconds).
 */
public class GPCExternalAppConfig {
    private final String content;
    /**
     * In seconds, unlike the millisecond stamps of the backups. Multiply by 1000 before comparing
     * them.
     */
    private final long serverTimestamp;

    public GPCExternalAppConfig(String content, long serverTimestamp) {
        this.content = content;
        this.serverTimestamp = serverTimestamp;
    }

    public String getContent() {
        return content;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }
}
