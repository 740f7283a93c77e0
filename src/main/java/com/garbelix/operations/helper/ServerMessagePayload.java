package com.garbelix.operations.helper;

import org.json.JSONObject;

/**
 * A message the server pushed to an ops module over the long link: {"cmd": n, ...}.
 */
public class ServerMessagePayload {
    private int cmd;
    private JSONObject raw;

    /** Null when the content is not such a message. */
    public static ServerMessagePayload create(String content) {
        try {
            JSONObject json = new JSONObject(content);
            ServerMessagePayload payload = new ServerMessagePayload();
            // getInt throws when "cmd" is missing or not numeric, so create returns null; a
            // numeric string such as "5" is accepted.
            payload.cmd = json.getInt("cmd");
            payload.raw = json;
            return payload;
        } catch (Exception e) {
            return null;
        }
    }

    public int getCmd() {
        return cmd;
    }

    public JSONObject getRaw() {
        return raw;
    }
}
