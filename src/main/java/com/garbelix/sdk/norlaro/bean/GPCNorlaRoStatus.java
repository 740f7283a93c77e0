/*
 * Holds one consent-status snapshot: the status value, the agreement file, the selectable options,
 * guardian-verification settings, an agreement category, the user region, a pop-up flag and cached
 * answers. Its logic reorders the file's agreements so that chosen agreement types come first. The
 * new order is written back into the file before the file is returned.
 */
package com.garbelix.sdk.norlaro.bean;

import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 协议确认状态
 */
public class GPCNorlaRoStatus {

    /**
     * Allowed values for type; the field defaults to GPCNorlaRoTypeGeneral.
     */
    public static final int GPCNorlaRoTypeGeneral = 1;  // 常规协议
    public static final int GPCNorlaRoTypeKR = 2;
    public static final int GPCNorlaRoTypeEU = 3;

    /**
     * Starts at 1 until setNorlaRoStatusValue changes it.
     */
    public int norlaRoStatusValue = 1;       // 协议确认状态
    public GPCNorlaRoFile norlaRoFile; // 协议文件
    public List<GPCNorlaRoOption> agreementOptions; // 选择选项
    public GPCNorlaRoGuardianVerification guardianVerification; // 监护人认证相关配置
    public int type = GPCNorlaRoTypeGeneral; // 协议分类，对应 GPCNorlaRoType*** 的值
    public String userRegion;  // 用户地区
    public int popUp;         // 是否弹出
    public GPCCacheConsents consents; // 用户答案
    // 按优先顺序排列协议
    public GPCNorlaRoFile prepareFileToBeSigned(List<Integer> priorAgreementsList) {
        // The file is left untouched if it is null, if either list is null or if either list is
        // empty. Otherwise the file's agreement list is replaced with the reordered copy. The same
        // file object is returned in every case, possibly null.
        if(norlaRoFile != null &&
                priorAgreementsList != null){
            List<GPCAgreement> orginAgreements = norlaRoFile.getAgreements();
            if(orginAgreements != null &&
                    orginAgreements.size() > 0 &&
                    priorAgreementsList.size() > 0){
                LogUtils.i("NorlaRoStatus","agreements size:" + orginAgreements.size());
                orginAgreements = orderAgreementsByTypes(priorAgreementsList,orginAgreements);
                norlaRoFile.setAgreements(orginAgreements);
            }
        }
        return norlaRoFile;
    }

    /**
     * 根据传入 priorAgreementsList 按照顺序排列协议
     * 协议顺序应该为：priorAgreementsList + 没有出现在 priorAgreementsList 中的
     */
    public final List<GPCAgreement> orderAgreementsByTypes(List<Integer> priorAgreementsList, List<GPCAgreement> orginAgreements) {
        // The first pass walks the priorities in order and, for each one, adds every agreement of
        // that type in original order. With priorities [2,1] and agreement types [1,3,2,1], the
        // result is [2,1,1,3]. A type listed twice adds its agreements twice, and a null priority
        // fails when unboxed.
        List<GPCAgreement> orderedAgreements = new ArrayList<>();
        for (int prior_type: priorAgreementsList) {
            for (GPCAgreement agreement: orginAgreements
                 ) {
                if(prior_type == agreement.getType()){
                    orderedAgreements.add(agreement);
                }
            }
        }
        // The second pass appends agreements whose type is not a priority, keeping their original
        // order.
        for (GPCAgreement agreement: orginAgreements
        ) {
            if(isTypeListed(agreement,priorAgreementsList)){ // 优先获取类型已经出现在 priorAgreementsList 中的协议
                continue;
            }
            orderedAgreements.add(agreement);
        }
        return orderedAgreements;
    }

    /**
     * 检查 agreement type 是否已经出现在 priorAgreementsList 中
     */
    public final boolean isTypeListed(GPCAgreement agreement, List<Integer> priorAgreementsList) {
        // Scans the priority list and stops at the first match, so an empty list gives false. Each
        // call costs one pass over the priorities, which makes the ordering roughly priorities
        // times agreements.
        boolean isListed = false;
        for (int prior_type: priorAgreementsList) {
            if(prior_type == agreement.getType()){
                isListed = true;
                break;
            }
        }
        return isListed;
    }

    public List<GPCNorlaRoOption> getAgreementOptions() {
        return agreementOptions;
    }

    public GPCNorlaRoFile getNorlaRoFile() {
        return norlaRoFile;
    }

    public int getNorlaRoStatusValue() {
        return norlaRoStatusValue;
    }

    public GPCCacheConsents getConsents() {
        return consents;
    }

    public GPCNorlaRoGuardianVerification getGuardianVerification() {
        return guardianVerification;
    }

    public int getPopUp() {
        return popUp;
    }

    public int getType() {
        return type;
    }

    public String getUserRegion() {
        return userRegion;
    }

    public void setAgreementOptions(List<GPCNorlaRoOption> agreementOptions) {
        this.agreementOptions = agreementOptions;
    }

    public void setNorlaRoFile(GPCNorlaRoFile norlaRoFile) {
        this.norlaRoFile = norlaRoFile;
    }

    public void setNorlaRoStatusValue(int norlaRoStatusValue) {
        this.norlaRoStatusValue = norlaRoStatusValue;
    }

    public void setConsents(GPCCacheConsents consents) {
        this.consents = consents;
    }

    public void setGuardianVerification(GPCNorlaRoGuardianVerification guardianVerification) {
        this.guardianVerification = guardianVerification;
    }

    public void setPopUp(int popUp) {
        this.popUp = popUp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserRegion(String userRegion) {
        this.userRegion = userRegion;
    }

    @Override
    public String toString() {
        return "GPCNorlaRoStatus{" +
                "value=" + norlaRoStatusValue +
                ", norlaRoFile=" + norlaRoFile +
                ", agreementOptions=" + agreementOptions +
                ", guardianVerification=" + guardianVerification +
                ", type=" + type +
                ", userRegion='" + userRegion + '\'' +
                ", popUp=" + popUp +
                ", consents=" + consents +
                '}';
    }
}
