/*
 * Builds the order payload JSON sent to the payment gateway. generateInAppItemPayload takes the
 * character, server and custom fields from the given payment payload, or from the configured game
 * delegate when there is none. It then sets the user and the order type and serializes through
 * toJSONObject. generateSubItemPayload nests that in-app payload string under "payload", next to
 * the user id and item id.
 */
package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCGameDelegate;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.bean.GPCCharacter;
import com.garbelix.sdk.bean.GPCServerInfo;
import com.garbelix.util.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCGatewayPayload {
    public static final String TAG = "GPCGatewayPayload";
    public String userId;
    public int serverId;
    public String characterId;
    public String itemId;
    public String orderType;
    public String rmId;
    public Map<String, String> customInfo;

    public static final String NORMAL_ORDER_TYPE = "1";
    public static final String FRAUD_REPAY_ORDER_TYPE = "5";

    public String getCharacterId() {
        return characterId;
    }

    public Map<String, String> getCustomInfo() {
        return customInfo;
    }

    public String getItemId() {
        return itemId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getRmId() {
        return rmId;
    }

    public int getServerId() {
        return serverId;
    }

    public String getUserId() {
        return userId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public void setCustomInfo(Map<String, String> customInfo) {
        this.customInfo = customInfo;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setRmId(String rmId) {
        this.rmId = rmId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * A field holding null is not written, because org.json's put removes a key when given null.
     * Custom entries are added after the fixed keys, so a custom key such as "u_id" overwrites the
     * fixed value. On JSONException every field is logged and the partly filled object is still
     * returned.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();

        try {
            json.put("u_id", userId);
            json.put("server_id", serverId);
            json.put("cha_id", characterId);
            json.put("game_item_id", itemId);
            json.put("pm_type", orderType);
            json.put("rmid", rmId);

            if (null != customInfo && 0 < customInfo.size()) {
                for (String key : customInfo.keySet()) {
                    json.put(key, customInfo.get(key));
                }
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            LogUtils.e(TAG, "failed to toJson:");
            LogUtils.e(TAG, "userId: " + userId);
            LogUtils.e(TAG, "serverId: " + serverId);
            LogUtils.e(TAG, "characterId: " + characterId);
            LogUtils.e(TAG, "itemId: " + itemId);
            LogUtils.e(TAG, "orderType: " + orderType);
            LogUtils.e(TAG, "rmid: " + rmId);
            if (null != customInfo && 0 < customInfo.size()) {
                for (String key : customInfo.keySet()) {
                    LogUtils.e(TAG, key + ": " + customInfo.get(key));
                }
            }
        }
        return json;
    }

    public String toJson() {
        return toJSONObject().toString();
    }

    /**
     * paymentPayload takes priority; the delegate is asked only when it is null, and if that also
     * gives nothing, serverId stays 0 and the character is left out. itemId is not set on this
     * path, so the output has no "game_item_id".
     */
    public static String generateInAppItemPayload(String userId, GPCSDKConstant.OrderType orderType, String fraudRmId, GPCPaymentPayload paymentPayload) {
        GPCGatewayPayload gatewayPayload = new GPCGatewayPayload();
        if (null != paymentPayload) {
            if (null != paymentPayload.getCharId()) {
                gatewayPayload.setCharacterId(paymentPayload.getCharId());
            }
            gatewayPayload.setServerId(paymentPayload.getServerId());
            gatewayPayload.setCustomInfo(paymentPayload.getVaules());
        } else {
            GPCGameDelegate gameDelegate =
                    GPCConfigurationManager.sharedInstance().configuration().getGameDelegate();
            if (null != gameDelegate) {
                GPCCharacter character = gameDelegate.getCharacter();

                if (null != character && null != character.getCharId()) {
                    gatewayPayload.setCharacterId(character.getCharId());
                }

                GPCServerInfo serverInfo = gameDelegate.getServerInfo();
                if (null != serverInfo) {
                    gatewayPayload.setServerId(serverInfo.getServerId());
                }
            }
        }

        gatewayPayload.setUserId(userId);
        // Any order type other than FRAUD_REPAY, null included, gives pm_type "1" with no rmid.
        // FRAUD_REPAY gives "5" along with the given rmid.
        if (GPCSDKConstant.OrderType.FRAUD_REPAY == orderType) {
            gatewayPayload.setOrderType(GPCGatewayPayload.FRAUD_REPAY_ORDER_TYPE);
            gatewayPayload.setRmId(fraudRmId);
        } else {
            gatewayPayload.setOrderType(GPCGatewayPayload.NORMAL_ORDER_TYPE);
        }

        return gatewayPayload.toJson();
    }

    /**
     * The item id goes under "game_id", and the nested payload is stored as a string, so it shows
     * up as escaped JSON inside the outer object. Passing a null order type makes the nested
     * payload a normal order, pm_type "1". A failure is logged and the partly built object is
     * returned.
     */
    public static String generateSubItemPayload(String userId, String itemId, GPCPaymentPayload paymentPayload) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("u_id", userId);
            jsonObject.put("game_id", itemId);
            String payload = GPCGatewayPayload.generateInAppItemPayload(userId, null, "", paymentPayload);
            jsonObject.put("payload", payload);
        } catch (Exception ex) {
            LogUtils.e("", "", ex);
        }
        return jsonObject.toString();
    }
}
