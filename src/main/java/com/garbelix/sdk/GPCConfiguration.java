/*
 * Mutable holder of the game's SDK settings, read and written through getters and setters.
 * copyFrom overwrites all six fields with another configuration's, so one shared instance can take
 * on a newly built one.
 */
package com.garbelix.sdk;

import android.app.Activity;

/**
 * The settings the game gives the SDK (through its GPCConfigurationProvider).
 */
public class GPCConfiguration {
    private String gameId;
    private Activity mainActivity;
    private GPCGameDelegate gameDelegate;
    /**
     * Twenty unless the game sets another page size.
     */
    private int iapItemsPageSize = 20;
    /**
     * Starts empty rather than null.
     */
    private String secretKey = "";
    private boolean complianceReview;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public GPCGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public void setGameDelegate(GPCGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    public int getIapItemsPageSize() {
        return iapItemsPageSize;
    }

    public void setIapItemsPageSize(int iapItemsPageSize) {
        this.iapItemsPageSize = iapItemsPageSize;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /** Whether the build is the one sent for the store's compliance review. */
    public boolean inComplianceReview() {
        return complianceReview;
    }

    public void setComplianceReview(boolean complianceReview) {
        this.complianceReview = complianceReview;
    }

    /**
     * The activity and delegate are shared by reference; later changes to other's primitive and
     * string fields do not reach this instance.
     */
    public void copyFrom(GPCConfiguration other) {
        gameId = other.gameId;
        mainActivity = other.mainActivity;
        gameDelegate = other.gameDelegate;
        iapItemsPageSize = other.iapItemsPageSize;
        secretKey = other.secretKey;
        complianceReview = other.complianceReview;
    }
}
