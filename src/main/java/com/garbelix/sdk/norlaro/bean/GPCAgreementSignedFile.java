/*
 * Adds a refuse action label to the shared page text for the settings page.
 */
package com.garbelix.sdk.norlaro.bean;

/**
 * 设置页面数据字段
 */
public class GPCAgreementSignedFile extends GPCAgreementFile{

    public String localizedActionRefuse;

    public String getLocalizedActionRefuse() {
        return localizedActionRefuse;
    }

    public void setLocalizedActionRefuse(String localizedActionRefuse) {
        this.localizedActionRefuse = localizedActionRefuse;
    }

}
