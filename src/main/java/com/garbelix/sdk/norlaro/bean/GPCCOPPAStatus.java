/*
 * Holds a pop-up flag, a pop-up URL and an SSO token, and builds the pop-up URL with the token
 * added as a query parameter.
 */
package com.garbelix.sdk.norlaro.bean;

public class GPCCOPPAStatus {
    public String popUpUrl;
    public int popUp = 0;
    public String ssoToken;
    public int getPopUp() {
        return popUp;
    }

    public String getPopUpUrl() {
        return popUpUrl;
    }

    /**
     * Returns "" for a null or empty URL, and the plain URL when the token is null or empty.
     * Otherwise it joins with "&" if the URL already has "?", so "page?a=1" with token T becomes
     * "page?a=1&sso_token=T".
     */
    public String getPopUpUrlWithSSOToken(){
        if(popUpUrl == null || "".equals(popUpUrl)){
            return "";
        }
        if(ssoToken != null && !"".equals(ssoToken)){
            String popUpUrlWithSSO = popUpUrl + (popUpUrl.contains("?") ? "&" : "?" ) + "sso_token=" + ssoToken;
            return popUpUrlWithSSO;
        }
        return popUpUrl;
    }

    public void setPopUp(int popUp) {
        this.popUp = popUp;
    }

    public void setPopUpUrl(String popUpUrl) {
        this.popUpUrl = popUpUrl;
    }

    public void setSSOToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }
}
