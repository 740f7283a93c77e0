// Stand-in for the Getui push SDK's command result (com.getui:gtsdk); the stand-in runs no commands.
package com.igexin.sdk.message;

public class GTCmdMessage {
    private int action;

    public int getAction() {
        return action;
    }
}
