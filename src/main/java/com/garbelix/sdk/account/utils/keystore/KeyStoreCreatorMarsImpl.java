/*
 * Supplies an AES key that is held inside the AndroidKeyStore. getKey returns the existing key for
 * the alias, or else generates a 128-bit CBC/PKCS7 key there. init must load mKeyStore before
 * getKey is called.
 */
package com.garbelix.sdk.account.utils.keystore;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.security.auth.x500.X500Principal;

public class KeyStoreCreatorMarsImpl implements IKeyStoreCreator {
    public KeyStore mKeyStore;

    @Override
    public Key getKey(Context context, String alias) throws Exception {
        // A null or empty alias gives null, which KeystoreStorage treats as no key and returns
        // null itself.
        if (TextUtils.isEmpty(alias)) {
            return null;
        }
        if (mKeyStore.containsAlias(alias)) {//如果keystore中有这个别名的密钥，则直接取出来使用。
            return mKeyStore.getKey(alias, null);
        }
        KeyGenerator keyGenerator = null;
        KeyGenParameterSpec keyGenParameterSpec = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            // setRandomizedEncryptionRequired(false) lets the caller supply its own IV, as
            // KeystoreStorage does with generateIv.
            keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setCertificateSubject(new X500Principal("CN=gpc"))
                    .setDigests(KeyProperties.DIGEST_SHA256,
                            KeyProperties.DIGEST_SHA512)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setKeySize(128)
                    .setEncryptionPaddings("PKCS7Padding")
                    .setRandomizedEncryptionRequired(false)
                    .build();
        }
        keyGenerator.init(keyGenParameterSpec);
        return keyGenerator.generateKey();
    }

    @Override
    public void init() throws Exception {
        mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        // load(null) prepares the keystore before containsAlias or getKey can read it.
        mKeyStore.load(null);
    }

}
