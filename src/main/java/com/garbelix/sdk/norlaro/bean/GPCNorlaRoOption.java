/*
 * Builds one consent option from its JSON form. It copies the label, required flag, description
 * and item id, and resolves the option's policyIds object into named agreements. Each agreement is
 * looked up by numeric id in a map that the caller supplies.
 */
package com.garbelix.sdk.norlaro.bean;

import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GPCNorlaRoOption {
    public static final String TAG = "GPCNorlaRoOption";

    public String label;         // 协议显示标签
    public int required;  // 是否是必须的
    /**
     * Starts as an empty map, so an option without policyIds still has a non-null map.
     */
    public HashMap<String,GPCAgreement> variables = new HashMap<>();    // 引用的协议
    public String desc;     // 说明
    public String itemId;

    /**
     * Returns null only for null input. The opt getters turn a missing string field into "" and a
     * missing required into 0. Any exception is logged and the partly filled option is still
     * returned, for example when policyIds is not an object or the map is null while keys are
     * present.
     */
    public static GPCNorlaRoOption createFromJsonObject(final JSONObject jsonObject, final Map<Integer, GPCAgreement> agreementMap){
        if(jsonObject == null){
            return null;
        }
        GPCNorlaRoOption agreementOption = new GPCNorlaRoOption();
        try{
            agreementOption.setLabel(jsonObject.optString("label"));
            agreementOption.setRequired(jsonObject.optInt("required"));
            agreementOption.setDesc(jsonObject.optString("desc"));
            agreementOption.setItemId(jsonObject.optString("item_id"));
            if(jsonObject.has("policyIds")){
                HashMap<String,GPCAgreement> variablesMap = new HashMap<>();
                JSONObject policyIdObjects = jsonObject.getJSONObject("policyIds");
                Iterator<String> iterator = policyIdObjects.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // A non-numeric value reads as 0, and ids with no map entry are skipped. For
                    // example, {"terms": 3} yields {"terms" -> agreement 3} only if the map holds
                    // 3.
                    Integer agreementId = policyIdObjects.optInt(key);
                    GPCAgreement agreement = agreementMap.get(agreementId);
                    if(agreement != null){
                        variablesMap.put(key,agreement);
                    }
                }
                // The default map is replaced only after the loop ends, so an exception mid-loop
                // leaves it empty.
                agreementOption.setVariables(variablesMap);
            }
        }catch (Exception e){
            LogUtils.e(TAG,"",e);
        }
        return agreementOption;
    }

    public String getDesc() {
        return desc;
    }

    public String getItemId() {
        return itemId;
    }

    public String getLabel() {
        return label;
    }

    public int getRequired() {
        return required;
    }

    public HashMap<String, GPCAgreement> getVariables() {
        return variables;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public void setVariables(HashMap<String, GPCAgreement> variables) {
        this.variables = variables;
    }

    @Override
    public String toString() {
        return "GPCNorlaRoOption{" +
                "label='" + label + '\'' +
                ", required=" + required +
                ", variables=" + variables +
                ", desc='" + desc + '\'' +
                ", itemId='" + itemId + '\'' +
                '}';
    }
}
