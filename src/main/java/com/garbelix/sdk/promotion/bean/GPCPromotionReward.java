/*
 * Holds a reward's point count and name, and joins them into one display string. The points are
 * formatted with the default locale's number format.
 */
package com.garbelix.sdk.promotion.bean;

import java.text.NumberFormat;

public class GPCPromotionReward {

    public int    pointsAwarded;
    public String rewardName;

    public String getFormattedPointsAwarded() {
        return NumberFormat.getNumberInstance().format(this.pointsAwarded);
    }

    public int getPointsAwarded() {
        return this.pointsAwarded;
    }

    /**
     * With 1500 points and the name "Gems" in a US locale, this yields "1,500 Gems"; a null name
     * prints as "null".
     */
    public String getRewardDisplay() {
        return String.format("%s %s", getFormattedPointsAwarded(), getRewardName());
    }

    public String getRewardName() {
        return this.rewardName;
    }

    public void setPointsAwarded(int pointsAwarded) {
        this.pointsAwarded = pointsAwarded;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

}
