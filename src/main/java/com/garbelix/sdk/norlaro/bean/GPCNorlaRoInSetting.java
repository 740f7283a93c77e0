/*
 * Bundles the agreement signing state shown on the settings page: an int type, the list of
 * agreement options, the signing page text, the user's region string and the entry button label.
 * It holds plain fields with getters and setters and parses nothing itself.
 */
package com.garbelix.sdk.norlaro.bean;

import java.util.List;

/**
 * 在设置页面的协议签署信息
 */
public class GPCNorlaRoInSetting {

    /**
     * Defaults to 0 until set.
     */
    public int type;

    public List<GPCNorlaRoOption> agreementOptions;
    public GPCNorlaRoFile norlaRoFile;
    public String userRegion;
    public String localizedForEntryBtn;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<GPCNorlaRoOption> getAgreementOptions() {
        return agreementOptions;
    }

    public void setAgreementOptions(List<GPCNorlaRoOption> agreementOptions) {
        this.agreementOptions = agreementOptions;
    }

    public void setNorlaRoFile(GPCNorlaRoFile norlaRoFile) {
        this.norlaRoFile = norlaRoFile;
    }

    public GPCNorlaRoFile getNorlaRoFile() {
        return norlaRoFile;
    }

    public void setUserRegion(String userRegion) {
        this.userRegion = userRegion;
    }

    public String getUserRegion() {
        return userRegion;
    }

    public void setLocalizedForEntryBtn(String localizedForEntryBtn) {
        this.localizedForEntryBtn = localizedForEntryBtn;
    }

    public String getLocalizedForEntryBtn() {
        return localizedForEntryBtn;
    }

    @Override
    public String toString() {
        // Renders the options list and the nested signing page file through their own toString
        // methods.
        return "GPCNorlaRoInSetting{" +
                "type=" + type +
                ", agreementOptions=" + agreementOptions +
                ", norlaRoFile=" + norlaRoFile +
                ", userRegion='" + userRegion + '\'' +
                ", localizedForEntryBtn='" + localizedForEntryBtn + '\'' +
                '}';
    }
}
