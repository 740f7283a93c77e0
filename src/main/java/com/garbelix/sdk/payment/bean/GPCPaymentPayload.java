/*
 * Mutable holder of a purchase's character id, server id and a string map. The public fields and
 * the getters hand out the same objects.
 */
package com.garbelix.sdk.payment.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * What the game attaches to a purchase: the character, its server and custom values.
 */
public class GPCPaymentPayload {
    public String charId;
    public int serverId;
    public Map<String, String> values = new HashMap<>();

    public GPCPaymentPayload(String charId, int serverId) {
        this.charId = charId;
        this.serverId = serverId;
    }

    public String getCharId() {
        return charId;
    }

    public int getServerId() {
        return serverId;
    }

    /**
     * Returns the live map, not a copy, so entries a caller adds become part of this payload and
     * of what toString prints.
     */
    public Map<String, String> getVaules() {
        return values;
    }

    @Override
    public String toString() {
        return "GPCPaymentPayload{charId=" + charId + ", serverId=" + serverId + ", values=" + values + "}";
    }
}
