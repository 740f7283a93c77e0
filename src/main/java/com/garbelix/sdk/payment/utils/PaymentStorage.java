/*
 * Persists payment data in a named local store: a retry interval, boolean flags and per-order
 * purchase records. A purchase record's user id, game id and payload are written as JSON, passed
 * through the AESUtils encrypt-and-Base64 helper with a key derived in the constructor, and stored
 * under "payload_" plus the order id. getPurchaseInfo reverses these steps and rebuilds a
 * PurchaseInfo, whose server and character ids are parsed again from the payload. Without a
 * derived key both cipher helpers give an empty string, so nothing is cached and lookups return
 * null.
 */
package com.garbelix.sdk.payment.utils;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.utils.common.GPCConstant;
import com.garbelix.util.AESUtils;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;
import com.garbelix.util.SecretKeyHelper;

import org.json.JSONObject;

public class PaymentStorage {
    public static final String TAG = "PaymentStorage";
    public static final String STORAGE_NAME = "payment_message";
    public static final String SECRET = "YOUR_PAYMENT_STORAGE_SECRET";

    public LocalStorage storage;
    public String aesKey;

    public PaymentStorage(Context context) {
        storage = new LocalStorage(context, STORAGE_NAME);

        SecretKeyHelper mSecretKeyHelper = new SecretKeyHelper();
        aesKey = mSecretKeyHelper.mix(SECRET);
        // Only a 64-character mixed key is cut to its first 16 characters; a key of any other
        // length, or null, is kept as it is.
        if (aesKey != null && aesKey.length() == 64) {
            aesKey = aesKey.substring(0, 16);
        }
    }

    /**
     * One cached purchase; serverId and chaId are not stored on their own but read from the
     * payload JSON in the constructor.
     */
    public static class PurchaseInfo {
        public String orderId;
        public String userId;
        public String gameId;
        public String payload;
        public int serverId;
        public String chaId;

        public PurchaseInfo(String orderId, String userId, String gameId, String payload) {
            this.orderId = orderId;
            this.userId = userId;
            this.gameId = gameId;
            this.payload = payload;
            // A payload that is null, not JSON, or lacks server_id or cha_id is only logged.
            // serverId then stays 0 and chaId null, unless server_id was read before cha_id
            // failed.
            try {
                JSONObject object = new JSONObject(this.payload);
                serverId = object.getInt("server_id");
                chaId = object.getString("cha_id");
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
            LogUtils.i(TAG, "orderId:" + this.orderId + ", userId:" + this.userId + ", gameId:" + this.gameId + ", "
                    + "serverId:" + serverId + ", chaId:" + chaId);
        }
    }

    /**
     * Only the write is synchronized; reads go straight to the store.
     */
    public synchronized void setRetryInterval(int timeInterval) {
        storage.writeInt("retry_interval", timeInterval);
    }

    public int getRetryInterval() {
        return storage.readInt("retry_interval");
    }

    public void writeBoolean(String key, boolean value) {
        storage.writeBoolean(key, value);
    }

    public boolean readBoolean(String key) {
        return storage.readBoolean(key);
    }

    public void cachePurchaseInfo(PurchaseInfo purchaseInfo) {
        LogUtils.d(TAG, "cachePurchaseInfo:" + purchaseInfo);
        JSONObject jsonObject = new JSONObject();
        putField(jsonObject, "userId", purchaseInfo.userId);
        putField(jsonObject, "game_id", purchaseInfo.gameId);
        putField(jsonObject, "payload", purchaseInfo.payload);

        // Order id, serverId and chaId are left out of the JSON; the id lives in the storage key
        // and the other two are parsed again from the payload on read.
        String content = encrypt(jsonObject.toString());
        // An empty result, as when no key exists, skips the write. For example, order id "A1" is
        // written under the key "payload_A1".
        if (!TextUtils.isEmpty(content)) {
            storage.writeString("payload_" + purchaseInfo.orderId, content);
        }
    }

    public final void putField(JSONObject json, String field, String value) {
        try {
            json.put(field, value);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    public PurchaseInfo getPurchaseInfo(String orderId) {
        String content = storage.readString("payload_" + orderId);
        LogUtils.d(TAG, "encrypt cachePurchaseInfo:" + content);
        content = decrypt(content);
        LogUtils.d(TAG, "decrypt cachePurchaseInfo:" + content);

        PurchaseInfo info = null;
        try {
            // When the decrypted content is empty, no record is built and null is returned.
            if (!TextUtils.isEmpty(content)) {
                JSONObject data = new JSONObject(content);
                String userId = getStringOrDefault(data, "userId", "");
                // A record without a non-empty userId falls back to the legacy field name from
                // GPCConstant, then to an empty string.
                if (TextUtils.isEmpty(userId)) {
                    userId = getStringOrDefault(data, GPCConstant.DEPRECATED_FIELD.getP6(), "");
                }
                String gameId = getStringOrDefault(data, "game_id", "");
                String payload = getStringOrDefault(data, "payload", "");
                info = new PurchaseInfo(orderId, userId, gameId, payload);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        LogUtils.d(TAG, "geUserIDOfPurchaseInfo:" + info);
        return info;
    }

    public final String encrypt(String content) {
        // With no key the result is an empty string, which cachePurchaseInfo takes as a reason not
        // to write.
        if (null != aesKey) {
            content = AESUtils.encryptAndBase64Encode(content, aesKey.getBytes(), aesKey.getBytes());
        } else {
            content = "";
        }
        LogUtils.d(TAG, "encodePurchaseInfo:" + content);
        return content;
    }

    public final String decrypt(String content) {
        // With no key the result is empty, so getPurchaseInfo returns null.
        if (aesKey != null) {
            content = AESUtils.decryptBase64EncodeData(content, aesKey.getBytes(), aesKey.getBytes());
        } else {
            content = "";
        }
        LogUtils.d(TAG, "decodePurchaseInfo:" + content);
        return content;
    }

    /**
     * Any lookup failure, such as a missing key, is logged and replaced by defaultValue, so one
     * bad field does not stop parsing the rest.
     */
    public final String getStringOrDefault(JSONObject data, String key, String defaultValue) {
        try {
            return data.getString(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return defaultValue;
    }

}
