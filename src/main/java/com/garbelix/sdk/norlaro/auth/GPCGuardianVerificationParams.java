/*
 * Mutable options for one guardian verification panel: page URL, header colour string, back button
 * icon resource and event listener, read by the panel and by showPanel's callbacks.
 */
package com.garbelix.sdk.norlaro.auth;

public class GPCGuardianVerificationParams {
    public String url;
    public String headerBackgroundColor;
    /**
     * 0 means no icon was chosen; the panel applies the icon only when this value is non-zero.
     */
    public int backBtnIcon = 0;
    public GPCGuardianVerificationPanelListener listener;

    public int getBackBtnIcon() {
        return backBtnIcon;
    }

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public GPCGuardianVerificationPanelListener getListener() {
        return listener;
    }

    public String getUrl() {
        return url;
    }

    public void setBackBtnIcon(int backBtnIcon) {
        this.backBtnIcon = backBtnIcon;
    }

    public void setHeaderBackgroundColor(String headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }

    public void setListener(GPCGuardianVerificationPanelListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
