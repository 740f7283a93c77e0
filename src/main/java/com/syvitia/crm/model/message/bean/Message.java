/*
 * A pushed message parsed from the payload JSON; IGGMessageManager uses its id to flag repeats.
 */
package com.syvitia.crm.model.message.bean;

import org.json.JSONObject;

/**
 * A pushed CRM message: its id, type and text.
 */
public class Message {
    private String id;
    private String type;
    private String content;

    public static Message fromJson(JSONObject json) {
        Message message = new Message();
        // Missing keys read as empty strings.
        message.id = json.optString("id");
        message.type = json.optString("type");
        message.content = json.optString("content");
        return message;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
