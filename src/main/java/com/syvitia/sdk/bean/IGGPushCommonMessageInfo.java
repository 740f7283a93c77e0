package com.syvitia.sdk.bean;

/**
 * Where and when a pushed message came: its topic, raw payload and arrival time.
 */
public class IGGPushCommonMessageInfo {
    private final String topic;
    private final String payload;
    private final long receivedTime;

    /**
     * Values are stored as given with no checks: a null topic or payload is kept, and receivedTime
     * keeps whatever clock the caller used.
     */
    public IGGPushCommonMessageInfo(String topic, String payload, long receivedTime) {
        this.topic = topic;
        this.payload = payload;
        this.receivedTime = receivedTime;
    }

    public String getTopic() {
        return topic;
    }

    public String getPayload() {
        return payload;
    }

    public long getReceivedTime() {
        return receivedTime;
    }
}
