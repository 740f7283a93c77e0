package com.garbelix.tsh.bean;

/**
 * The host's look for the help panels' header: back and exit icons and background colour.
 */
public class TSHybridAppearance {

    /**
     * 0 for an icon and null for the colour mean unset; TSHIntentHelper puts no extra for them.
     */
    private int backBtnIcon;
    private int exitBtnIcon;
    private String headerBackgroundColor;

    public int getBackBtnIcon() {
        return backBtnIcon;
    }

    public void setBackBtnIcon(int backBtnIcon) {
        this.backBtnIcon = backBtnIcon;
    }

    public int getExitBtnIcon() {
        return exitBtnIcon;
    }

    public void setExitBtnIcon(int exitBtnIcon) {
        this.exitBtnIcon = exitBtnIcon;
    }

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public void setHeaderBackgroundColor(String headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }
}
