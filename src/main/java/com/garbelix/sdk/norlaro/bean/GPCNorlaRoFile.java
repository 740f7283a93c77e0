/*
 * Holds the signing page text: the shared title, caption, sign label, agree-all label and
 * agreement list plus more-info, accept-all, refuse and close labels. One factory maps JSON keys
 * onto these labels, and the other runs it and then attaches a given agreement list.
 */
package com.garbelix.sdk.norlaro.bean;

import com.garbelix.util.LogUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 签署页面数据字段
 */
public class GPCNorlaRoFile extends GPCAgreementFile{

    public static final String LOG_TAG="GPCNorlaRoFile";
    public String localizedActionMoreInfo;
    public String localizedActionAcceptionAll;
    public String localizedActionRefuse;
    public String localizedActionClose;

    public String getLocalizedActionAcceptionAll() {
        return localizedActionAcceptionAll;
    }

    public String getLocalizedActionClose() {
        return localizedActionClose;
    }

    public String getLocalizedActionMoreInfo() {
        return localizedActionMoreInfo;
    }

    public String getLocalizedActionRefuse() {
        return localizedActionRefuse;
    }

    public void setLocalizedActionAcceptionAll(String localizedActionAcceptionAll) {
        this.localizedActionAcceptionAll = localizedActionAcceptionAll;
    }

    public void setLocalizedActionClose(String localizedActionClose) {
        this.localizedActionClose = localizedActionClose;
    }

    public void setLocalizedActionMoreInfo(String localizedActionMoreInfo) {
        this.localizedActionMoreInfo = localizedActionMoreInfo;
    }

    public void setLocalizedActionRefuse(String localizedActionRefuse) {
        this.localizedActionRefuse = localizedActionRefuse;
    }

    @Override
    public String toString() {
        // Nests the parent's rendering inside quotes under the key super, so the base fields and
        // agreement list appear after this class's labels.
        return "GPCNorlaRoFile{" +
                "localizedActionMoreInfo='" + localizedActionMoreInfo + '\'' +
                ", localizedActionAcceptionAll='" + localizedActionAcceptionAll + '\'' +
                ", localizedActionRefuse='" + localizedActionRefuse + '\'' +
                ", localizedActionClose='" + localizedActionClose + '\'' +
                ", super='" + super.toString() + '\'' +
                '}';
    }

    /**
     * 从 JSON 读取签署页面的标题、内容与按钮文案
     *
     * @param jsonObject 签署页面 JSON
     * @return 签署页面数据，jsonObject 为 null 时返回 null
     */
    public static GPCNorlaRoFile createFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        GPCNorlaRoFile file = new GPCNorlaRoFile();
        try {
            // Key mapping: "content" becomes the caption, "labelForSubmit" the sign label,
            // "labelForRejectAll" the refuse label and "labelForCheckAllWithOneClick" the
            // agree-all label; optString turns missing keys into empty strings, so parsed labels
            // are never null.
            file.setLocalizedTitle(jsonObject.optString("title"));
            file.setLocalizedCaption(jsonObject.optString("content"));
            file.setLocalizedActionSign(jsonObject.optString("labelForSubmit"));
            file.setLocalizedActionAcceptionAll(jsonObject.optString("labelForAcceptAll"));
            file.setLocalizedActionMoreInfo(jsonObject.optString("labelForMoreInfo"));
            file.setLocalizedActionClose(jsonObject.optString("labelForClose"));
            file.setLocalizedActionRefuse(jsonObject.optString("labelForRejectAll"));
            file.setLocalizedAgreeAllPolicies(jsonObject.optString("labelForCheckAllWithOneClick"));
        } catch (Exception e) {
            LogUtils.e(LOG_TAG,"",e);
        }
        return file;
    }

    /**
     * jsonObject must be non-null, because the one-argument factory then returns null and
     * setAgreements is called on that result; the list is attached as given.
     */
    public static GPCNorlaRoFile createFromJson(JSONObject jsonObject,List<GPCAgreement> agreementList) {
       GPCNorlaRoFile file = GPCNorlaRoFile.createFromJson(jsonObject);
        file.setAgreements(agreementList);
       return file;
    }

}
