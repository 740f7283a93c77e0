/*
 * A mutable holder that is passed with each notification to the modules: small and large icon
 * resources, which are 0 until set, and the name of the activity a tap launches.
 */
package com.garbelix.operations;

/**
 * The host's look for the ops notifications: icons and the activity a tap opens.
 */
public class OperationsSDKNotificationConfig {

    private int smallIcon;
    private int largeIcon;
    /**
     * Starts as "" so the getter returns null only if null is set explicitly.
     */
    private String launchActivityName = "";

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getLaunchActivityName() {
        return launchActivityName;
    }

    public void setLaunchActivityName(String launchActivityName) {
        this.launchActivityName = launchActivityName;
    }
}
