/*
 * Holds one app config's text, the server time it came with, its type and, for a copy read from
 * storage, when it was stored. toJson writes content, time, type and the current time as "stored".
 * fromJson reads these back and marks the data as local, a flag that createAppConfig and
 * createPrimaryAppConfig pass on to the objects they build.
 */
package com.garbelix.sdk.service.appconf;

import com.garbelix.sdk.bean.GPCAppConfig;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A loaded app config: its text, the server time it came with, its type (1 primary, 2 other),
 * when it was stored (ms) and whether it is the stored copy.
 */
public class GPCAppConfData {
    public static final int TYPE_PRIMARY = 1;

    private final String content;
    private final GPCEasternStandardTime time;
    /**
     * Defaults to 2, so a config counts as primary only after setConfigType(TYPE_PRIMARY).
     */
    private int configType = 2;
    /**
     * Set only by fromJson, so it stays 0 for data fresh from a server.
     */
    private long localTimestamp;
    /**
     * True only for data built by fromJson.
     */
    private boolean local;

    public GPCAppConfData(String content, long serverTimestampOfSecond) {
        this.content = content;
        this.time = new GPCEasternStandardTime();
        // The server time arrives in seconds and is turned into a time object once, here.
        this.time.initWithTimestampOfSecond(serverTimestampOfSecond);
    }

    public boolean isPrimaryAppConfig() {
        return configType == TYPE_PRIMARY;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }

    public GPCAppConfig createAppConfig() {
        return new GPCAppConfig(content, local);
    }

    public GPCPrimaryAppConfig createPrimaryAppConfig() {
        return new GPCPrimaryAppConfig(content, local);
    }

    public GPCEasternStandardTime getTime() {
        return time;
    }

    public long getLocalTimestamp() {
        return localTimestamp;
    }

    /** For storage. */
    public String toJson() {
        try {
            // The stored time is the moment of writing, not of loading, and fromJson reads it back
            // as localTimestamp.
            return new JSONObject().put("content", content).put("time", time.getTimestamp())
                    .put("type", configType).put("stored", System.currentTimeMillis()).toString();
        } catch (JSONException e) {
            // Returns an empty string rather than throwing.
            return "";
        }
    }

    /** The stored copy, or null when json is not one. */
    public static GPCAppConfData fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // getString and getLong throw on a missing key, which makes the whole read null.
            GPCAppConfData data = new GPCAppConfData(o.getString("content"), o.getLong("time"));
            // Type and stored time are not constructor arguments, so they are set afterwards.
            data.configType = o.getInt("type");
            data.localTimestamp = o.getLong("stored");
            // For example {"content":"{}","time":1,"type":1,"stored":5} reads back as a primary,
            // local config with localTimestamp 5.
            data.local = true;
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "GPCAppConfData{type=" + configType + ", local=" + local + ", time=" + time.getTimestamp() + ", " + content + "}";
    }
}
