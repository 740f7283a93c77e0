package com.garbelix.livechat.bean;

/**
 * How the live chat page's header looks: back and exit icons (0 = default) and its colour.
 */
public class LiveChatAppearance {
    /**
     * Drawable resource ids for the header's back and exit buttons.
     */
    private int backBtnIcon;
    private int exitBtnIcon;
    /**
     * Colour string for the header, stored as given without parsing.
     */
    private String headerBackgroundColor;

    public LiveChatAppearance(int backBtnIcon, int exitBtnIcon, String headerBackgroundColor) {
        this.backBtnIcon = backBtnIcon;
        this.exitBtnIcon = exitBtnIcon;
        this.headerBackgroundColor = headerBackgroundColor;
    }

    public int getBackBtnIcon() {
        return backBtnIcon;
    }

    public int getExitBtnIcon() {
        return exitBtnIcon;
    }

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }
}
