/*
 * Optional styling for the verification dialog header. A null or empty colour, or a back icon id
 * of 0, leaves the layout's default in place.
 */
package com.garbelix.sdk.realname.bean;

public class GPCRealNameVerificationAppearance {
    public int backBtnIcon = 0;

    public int getBackBtnIcon() {
        return backBtnIcon;
    }

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public String headerBackgroundColor;

    public void setBackBtnIcon(int backBtnIcon) {
        this.backBtnIcon = backBtnIcon;
    }

    public void setHeaderBackgroundColor(String headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }
}
