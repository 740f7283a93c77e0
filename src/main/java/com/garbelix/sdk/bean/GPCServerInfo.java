/*
 * Wraps a numeric game server id, set once at construction.
 */
package com.garbelix.sdk.bean;

public class GPCServerInfo {
    private int serverId;

    public GPCServerInfo(int serverId) {
        this.serverId = serverId;
    }

    public int getServerId() {
        return serverId;
    }
}
