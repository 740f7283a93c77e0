/*
 * Maps each state to an int code, which getValue returns.
 */
package com.garbelix.sdk.realname.bean;

/**
 * Real-name verification state; the value is the server's state code (-2..2).
 */
public enum GPCRealNameVerificationState {
    /**
     * Unknown uses 3, outside the -2..2 range that the other five cover.
     */
    GPCRealNameVerificationUnknown(3),
    GPCRealNameVerificationExempted(-2),
    GPCRealNameVerificationUnauthorized(-1),
    GPCRealNameVerificationSumbitted(0),
    GPCRealNameVerificationAuthorized(1),
    GPCRealNameVerificationDenied(2);

    /**
     * Fixed per constant, so one code maps to exactly one state.
     */
    private final int value;

    GPCRealNameVerificationState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
