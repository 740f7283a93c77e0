/*
 * Common text and agreement list for the signing and settings pages: a title, a caption, the sign
 * action label, the agree-all label and the list of agreements. Subclasses add their own action
 * labels. Every field starts as null and is set only through the plain setters, which do no
 * checks.
 */
package com.garbelix.sdk.norlaro.bean;

import java.util.List;

/**
 * 签署 & 设置页面通用数据字段
 */
public class GPCAgreementFile {

    public String localizedTitle;
    public String localizedCaption;
    public String localizedActionSign;
    public String localizedAgreeAllPolicies;
    /**
     * The setter stores the caller's list itself, so later changes to that list are seen here.
     */
    public List<GPCAgreement> agreements;

    public void setLocalizedTitle(String localizedTitle) {
        this.localizedTitle = localizedTitle;
    }

    public void setLocalizedCaption(String localizedCaption) {
        this.localizedCaption = localizedCaption;
    }

    public void setLocalizedActionSign(String localizedActionSign) {
        this.localizedActionSign = localizedActionSign;
    }

    public void setLocalizedAgreeAllPolicies(String localizedAgreeAllPolicies) {
        this.localizedAgreeAllPolicies = localizedAgreeAllPolicies;
    }

    public List<GPCAgreement> getAgreements() {
        return agreements;
    }

    public void setAgreements(List<GPCAgreement> agreements) {
        this.agreements = agreements;
    }

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    public String getLocalizedCaption() {
        return localizedCaption;
    }

    public String getLocalizedActionSign() {
        return localizedActionSign;
    }

    public String getLocalizedAgreeAllPolicies() {
        return localizedAgreeAllPolicies;
    }

    @Override
    public String toString() {
        // Prints the agreement list through the list's own toString, which renders each
        // agreement's toString.
        return "GPCAgreementFile{" +
                "localizedTitle='" + localizedTitle + '\'' +
                ", localizedCaption='" + localizedCaption + '\'' +
                ", localizedActionSign='" + localizedActionSign + '\'' +
                ", localizedAgreeAllPolicies='" + localizedAgreeAllPolicies + '\'' +
                ", agreements=" + agreements +
                '}';
    }
}
