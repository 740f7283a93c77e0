/*
 * Wraps the message-state response; support stays null when the object has no "support" object, so
 * callers check it first.
 */
package com.syvitia.crm.model.message.bean;

import org.json.JSONObject;

/**
 * The player's message state.
 */
public class State {
    private Support support;

    public static State fromJson(JSONObject json) {
        State state = new State();
        JSONObject support = json.optJSONObject("support");
        state.support = support == null ? null : Support.fromJson(support);
        return state;
    }

    public Support getSupport() {
        return support;
    }
}
