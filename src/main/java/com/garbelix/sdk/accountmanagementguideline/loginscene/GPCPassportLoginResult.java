/*
 * Carries the outcome of a passport check: the user id and bound state from the bind check, the
 * new-account flag from the passport token, and a context that can finish the login with that
 * token. The class is plain getters and setters over public fields. A new instance has a null
 * context and user id, and both flags are false.
 */
package com.garbelix.sdk.accountmanagementguideline.loginscene;

/**
 * 功        能：GPCPassport登录查询结果
 *
 */
public class GPCPassportLoginResult {

    /**
     * Holds the token and login object, so the caller can later call login or createAndLogin on it
     * without fetching a new token.
     */
    public GPCPassportLoginContext context;

    public String userId;
    public boolean hasBound;
    public boolean accountNewlyCreated;

    public GPCPassportLoginResult() {
    }

    public GPCPassportLoginContext getContext() {
        return context;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAccountNewlyCreated() {
        return accountNewlyCreated;
    }

    public void setAccountNewlyCreated(boolean accountNewlyCreated) {
        this.accountNewlyCreated = accountNewlyCreated;
    }

    public boolean isHasBound() {
        return hasBound;
    }

    public void setContext(GPCPassportLoginContext context) {
        this.context = context;
    }

    public void setHasBound(boolean hasBound) {
        this.hasBound = hasBound;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
