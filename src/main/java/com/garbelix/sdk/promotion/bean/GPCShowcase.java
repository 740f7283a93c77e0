/*
 * Plain data holder for one showcase entry: banner image URL, text content, id, an optional
 * promotion reward, and a target app and URL. Each value is exposed both as a public field and
 * through a getter and setter.
 */
package com.garbelix.sdk.promotion.bean;

public class GPCShowcase {
    public String bannerImageURL;
    public String content;
    public int id;
    /**
     * Stays null until a reward is set. getReward returns this same object, so changes made
     * through it show up on this showcase.
     */
    public GPCPromotionReward reward;
    public String targetApp;
    public String targetURL;
    public String title;

    public String getBannerImageURL() {
        return this.bannerImageURL;
    }

    public String getContent() {
        return this.content;
    }

    public int getId() {
        return this.id;
    }

    public GPCPromotionReward getReward() {
        return this.reward;
    }

    public String getTargetApp() {
        return this.targetApp;
    }

    public String getTargetURL() {
        return this.targetURL;
    }

    public String getTitle() {
        return this.title;
    }

    public void setBannerImageURL(String bannerImageURL) {
        this.bannerImageURL = bannerImageURL;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReward(GPCPromotionReward reward) {
        this.reward = reward;
    }

    public void setTargetApp(String targetApp) {
        this.targetApp = targetApp;
    }

    public void setTargetURL(String targetURL) {
        this.targetURL = targetURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
