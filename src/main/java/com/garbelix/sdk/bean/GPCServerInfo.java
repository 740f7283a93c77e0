package com.garbelix.sdk.bean;

public class GPCServerInfo {
    private String serverId;

    public GPCServerInfo(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }
}
