/*
 * A mutable value holder for one verification outcome, with bean getters and setters. Its only
 * derived rule is shouldCommitIdentity, and toString writes every field, pi included, for logging.
 */
package com.garbelix.sdk.realname.bean;

public class GPCRealNameVerificationResult {
    public GPCRealNameVerificationState state;
    public boolean minor;
    public int juvenilesLevel;
    public boolean holiday;
    public long duration;
    public long expiresAt;
    public String pi;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public int getJuvenilesLevel() {
        return juvenilesLevel;
    }

    public void setJuvenilesLevel(int juvenilesLevel) {
        this.juvenilesLevel = juvenilesLevel;
    }

    public GPCRealNameVerificationState getState() {
        return state;
    }

    public void setState(GPCRealNameVerificationState state) {
        this.state = state;
    }


    public boolean isMinor() {
        return minor;
    }

    public void setMinor(boolean minor) {
        this.minor = minor;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public boolean isHoliday() {
        return this.holiday;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    /**
     * Returns false only for the Authorized or Sumbitted state. A null state or any other state
     * returns true, meaning identity still has to be submitted; for example, a new result with no
     * state set returns true.
     */
    public boolean shouldCommitIdentity() {
        if (state == null) return true;
        if (state == GPCRealNameVerificationState.GPCRealNameVerificationAuthorized || state == GPCRealNameVerificationState.GPCRealNameVerificationSumbitted) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "GPCRealNameVerificationResult{" +
                "state=" + state +
                ", isMinor=" + minor +
                ", juvenilesLevel=" + juvenilesLevel +
                ", isHoliday=" + holiday +
                ", duration=" + duration +
                ", expiresAt=" + expiresAt +
                ", pi='" + pi + '\'' +
                '}';
    }
}
