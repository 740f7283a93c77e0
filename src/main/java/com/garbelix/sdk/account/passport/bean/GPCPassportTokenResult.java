/*
 * Holds what a successful Passport sign-in returns: the token from the page's result URL and
 * whether the account was newly created. GPCPassportLoginManager fills it through the setters
 * before passing it to the listener.
 */
package com.garbelix.sdk.account.passport.bean;

/**
 * 接口返回结果实体类。作为接口的response
 */

public class GPCPassportTokenResult {

    public String token;
    public boolean isAccountNewlyCreated;

    public GPCPassportTokenResult() {
        super();
    }

    public String getToken() {
        return token;
    }

    public boolean isAccountNewlyCreated() {
        return isAccountNewlyCreated;
    }

    public void setAccountNewlyCreated(boolean accountNewlyCreated) {
        isAccountNewlyCreated = accountNewlyCreated;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
