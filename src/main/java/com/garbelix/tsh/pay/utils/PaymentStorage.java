/*
 * Persists per-order purchase details as AES-encrypted, Base64-encoded JSON in local key-value
 * storage, alongside a retry interval and boolean flags. Records are written to the
 * ops_payment_message store under payload_ plus the order id, while getPurchaseInfo reads
 * payment_message first and falls back to the ops store. The cipher key is derived once in the
 * constructor. With a null key, encrypt and decrypt return empty strings, so cachePurchaseInfo
 * writes nothing and getPurchaseInfo returns null.
 */
package com.garbelix.tsh.pay.utils;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.AESUtils;
import com.garbelix.operations.migrate.utils.LocalStorage;
import com.garbelix.operations.migrate.utils.common.Constant;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

public class PaymentStorage {

    public static final String TAG = "PaymentStorage";
    public static final String CRYPTO_KEY_SEED = "f7fb9a081d87f2ceaf0832cfcb65c2eef7fb9a081d87f2ceaf0832cfcb65c2ee";

    /**
     * Receives every write this class makes: the retry interval, the flags and the purchase
     * records.
     */
    public LocalStorage opsPaymentMessageStorage;
    /**
     * Only read here, as the first place getPurchaseInfo looks.
     */
    public LocalStorage paymentMessageStorage;
    /**
     * Shared by encrypt and decrypt; its bytes are passed as both byte arguments of AESUtils.
     */
    public String cipherKey;

    public PaymentStorage(Context context) {
        opsPaymentMessageStorage = new LocalStorage(context, "ops_payment_message");
        paymentMessageStorage = new LocalStorage(context, "payment_message");
        cipherKey = new KeyDeriver().deriveKey(CRYPTO_KEY_SEED);

        // Only an exactly 64-character key is shortened below; a null key or one of any other
        // length is kept as derived.
        if (cipherKey == null || cipherKey.length() != 64) {
            return;
        }
        // only the first 16 characters are used as AES key
        cipherKey = cipherKey.substring(0,16);
    }

    public int getRetryInterval(){
        return opsPaymentMessageStorage.readInt("retry_interval");
    }

    public boolean readFlag(String key) {
        return opsPaymentMessageStorage.readBoolean(key);
    }

    /**
     * Example: orderId A1 looks up payload_A1. userId falls back to a deprecated field name when
     * it is absent or empty, and each missing field becomes an empty string. An empty decrypt
     * result or JSON that fails to parse gives null.
     */
    public PurchaseInfo getPurchaseInfo(final String orderId) {
        String cachePurchaseInfo = paymentMessageStorage.readString("payload_"+orderId);

        if(TextUtils.isEmpty(cachePurchaseInfo)){
            cachePurchaseInfo = opsPaymentMessageStorage.readString("payload_"+orderId);
        }

        LogUtils.d(TAG, "encrypt cachePurchaseInfo:" + cachePurchaseInfo);
        cachePurchaseInfo = decrypt(cachePurchaseInfo);
        LogUtils.d(TAG, "decrypt cachePurchaseInfo:" + cachePurchaseInfo);

        PurchaseInfo purchaseInfo = null;
        try {
            if (!TextUtils.isEmpty(cachePurchaseInfo)) {
                JSONObject json = new JSONObject(cachePurchaseInfo);

                String userId = getJsonValue(json, "userId", "");
                if(TextUtils.isEmpty(userId)){
                    userId = getJsonValue(json, Constant.DEPRECATED_FIELD.getP6() , "");
                }

                String gameId = getJsonValue(json, "game_id", "");
                String payload = getJsonValue(json, "payload", "");
                purchaseInfo = new PurchaseInfo(orderId, userId, gameId, payload);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        LogUtils.d(TAG, "geUserIDOfPurchaseInfo:" + purchaseInfo);

        return purchaseInfo;
    }

    public  synchronized void setRetryInterval(int retryInterval){
        opsPaymentMessageStorage.writeInt("retry_interval" , retryInterval);
    }

    public void writeFlag(String key, boolean value) {
        opsPaymentMessageStorage.writeBoolean(key, value);
    }

    public final String encrypt(String data) {
        String encodedData = "";
        // With no key the result is empty, which cachePurchaseInfo treats as nothing to store.
        if(cipherKey != null){
            encodedData = AESUtils.encryptAndBase64Encode(data, cipherKey.getBytes(), cipherKey.getBytes());
        }

        LogUtils.d(TAG, "encodePurchaseInfo:" + encodedData);
        return encodedData;
    }

    public final String decrypt(String encodedData) {
        String decodedData = "";
        if(cipherKey != null){
            decodedData = AESUtils.decryptBase64EncodeData(encodedData, cipherKey.getBytes(), cipherKey.getBytes());
        }

        LogUtils.d(TAG, "decodePurchaseInfo:" + decodedData);
        return decodedData;
    }

    /**
     * Serializes only userId, game_id and payload; orderId lives in the storage key, and serverId
     * and chaId are rebuilt from payload when the record is read back.
     */
    public void cachePurchaseInfo(final PurchaseInfo purchaseInfo){
        LogUtils.d(TAG, "cachePurchaseInfo:" + purchaseInfo);

        JSONObject object = new JSONObject();
        putJsonValue(object, "userId", purchaseInfo.userId);
        putJsonValue(object, "game_id", purchaseInfo.gameId);
        putJsonValue(object, "payload", purchaseInfo.payload);

        String cachePurchaseInfo = encrypt(object.toString());

        if(!TextUtils.isEmpty(cachePurchaseInfo)) {
            //AES加密存储purchaseInfo
            opsPaymentMessageStorage.writeString("payload_" + purchaseInfo.orderId, cachePurchaseInfo);
        }
    }

    /**
     * Returns defaultValue when getString throws, for example when the key is missing, and logs
     * the failure.
     */
    public final String getJsonValue(JSONObject object, String name, String defaultValue){
        String result = "";
        try{
            result = object.getString(name);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            result = defaultValue;
        }

        return result;
    }

    /**
     * An exception from put is only logged.
     */
    public final void putJsonValue(JSONObject object, String name, String defaultValue){
        try {
            object.put(name, defaultValue);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * One cached order: the constructor takes orderId, userId, gameId and payload, and parses
     * serverId and chaId out of payload.
     */
    public static class PurchaseInfo {
        public String orderId;
        public String userId;
        public String gameId;
        public String payload;
        public int serverId;
        public String chaId;

        public PurchaseInfo(String orderId, String userId, String gameId, String payload){
            this.orderId = orderId;
            this.userId = userId;
            this.gameId = gameId;
            this.payload = payload;

            // If payload is not JSON or lacks a key, the error is logged and the remaining fields
            // keep their defaults; for example, a payload of {"server_id":7} sets serverId to 7
            // and leaves chaId null.
            try{
                JSONObject object = new JSONObject(this.payload);
                this.serverId = object.getInt("server_id");
                this.chaId = object.getString("cha_id");

            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }

            LogUtils.i(TAG, "orderId:" + this.orderId
                + ", userId:" + this.userId
                + ", gameId:" + this.gameId
                + ", serverId:" + this.serverId
                + ", chaId:" + this.chaId);
        }
    }

}
