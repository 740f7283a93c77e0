/*
 * Stores a session's access key, user id and SSO token data as one JSON object, encrypted through
 * KeystoreStorage under a fixed alias and written under one key in its own local storage. Load
 * reverses this and returns null when the data is missing, cannot be decrypted or cannot be
 * parsed. Save logs failures and writes nothing when encryption gives no result.
 */
package com.garbelix.sdk.account.utils;

import android.content.Context;

import com.garbelix.sdk.account.utils.keystore.KeystoreStorage;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

/**
 * Keeps a session's secrets (access key, user id, SSO token) encrypted with the device keystore's
 * key in local storage.
 */
public class EncryptedStorageUtil {
    public static final String TAG = "EncryptedStorageUtil";
    public static final String STORAGE_NAME = "gpc_session_secure";
    public static final String KEY_DATA = "data";
    public static final String ALIAS = "gpc_session";

    public static class DataStruct {
        public String accessKey;
        public String userId;
        public String SSOTokenData;
    }

    public static void save(Context context, DataStruct dataStruct) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("access_key", dataStruct.accessKey);
            jo.put("user_id", dataStruct.userId);
            jo.put("sso_token", dataStruct.SSOTokenData);
            String encrypted = new KeystoreStorage(ALIAS).encrypt(context, jo.toString());
            // A null result is logged as having no key and nothing is written, so any secrets
            // stored earlier stay as they were.
            if (encrypted == null) {
                LogUtils.w(TAG, "no key, session secrets not stored");
                return;
            }
            new LocalStorage(context, STORAGE_NAME).writeString(KEY_DATA, encrypted);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Returns null when nothing is stored or it cannot be decrypted.
     */
    public static DataStruct load(Context context) {
        LocalStorage storage = new LocalStorage(context, STORAGE_NAME);
        // Checked first, so a first start returns null without touching the keystore.
        if (!storage.keyExists(KEY_DATA)) {
            return null;
        }
        try {
            String json = new KeystoreStorage(ALIAS).decrypt(context, storage.readString(KEY_DATA));
            if (json == null) {
                return null;
            }
            JSONObject jo = new JSONObject(json);
            DataStruct dataStruct = new DataStruct();
            // Missing fields read as empty strings through optString.
            dataStruct.accessKey = jo.optString("access_key");
            dataStruct.userId = jo.optString("user_id");
            dataStruct.SSOTokenData = jo.optString("sso_token");
            return dataStruct;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }
}
