/*
 * Mutable holder for a push message's text, mqId, display and message state; each field is set
 * through its setter, read back as given, and stays null until set.
 */
package com.garbelix.sdk.bean;

/**
 * A push message as the app's listeners get it.
 */
public class GPCPushCommonMessageInfo {
    private String message;
    private String mqId;
    private String display;
    private String messageState;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMqId() {
        return mqId;
    }

    public void setMqId(String mqId) {
        this.mqId = mqId;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getMessageState() {
        return messageState;
    }

    public void setMessageState(String messageState) {
        this.messageState = messageState;
    }
}
