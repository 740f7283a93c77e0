/*
 * Returns a Key for an alias by a path chosen from the API level: on Android M and later an AES
 * key generated in the keystore named by ANDROID_KEY_STORE, on API 18 to 22 the public half of a
 * newly generated RSA pair, and below that an AES spec built from a string kept in LocalStorage. A
 * failure to load the keystore or to generate a key falls back to lowKey(alias), an AES spec made
 * from the alias's own bytes. getKey and getV share one lazily created LocalStorage file.
 */
package com.garbelix.util;

import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.garbelix.util.backgroundcheck.GPCBaseApplication;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public final class ObscureUtils {

    private static final String TAG = "ObscureUtils";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStorre";
    private static KeyStore sKs;
    private static IPersistence persistence;

    public static Key getKey(String alias) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            try {
                sKs = KeyStore.getInstance(ANDROID_KEY_STORE);
                // load(null) opens the keystore with no input stream; if this throws, the method
                // returns the alias-derived key at once and skips generation.
                sKs.load(null);
            } catch (Exception e) {
                return lowKey(alias);
            }
        }
        try {
            Key key;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                KeyGenerator kg = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
                // Builds a 128-bit CBC key with PKCS7 padding;
                // setRandomizedEncryptionRequired(false) lets callers supply their own IV.
                kg.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setCertificateSubject(new X500Principal("CN=" + alias)).setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC).setKeySize(128)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).setRandomizedEncryptionRequired(false).build());
                key = kg.generateKey();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
                kpGenerator.initialize(new KeyPairGeneratorSpec.Builder(GPCBaseApplication.getBaseApplication()).setAlias(alias)
                        .setSubject(new X500Principal("CN=" + alias + " ,O=Android Authority")).setSerialNumber(BigInteger.valueOf(1337))
                        .build());
                // Only the public key is returned; the private key stays in the keystore under the
                // alias.
                key = kpGenerator.generateKeyPair().getPublic();
            } else {
                if (persistence == null)
                    persistence = new LocalStorage(GPCBaseApplication.getBaseApplication(), "obscure_file");
                // The stored string becomes the raw AES key bytes, or the alias itself when
                // nothing is stored under it.
                key = lowKey(persistence.readString(alias, alias));
            }
            return key;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            // Any generation error leads to the same alias-derived fallback as a failed keystore
            // load.
            return lowKey(alias);
        }
    }

    public static byte[] getV(String alias) {
        if (persistence == null)
            persistence = new LocalStorage(GPCBaseApplication.getBaseApplication(), "obscure_file");
        // Uses the same default as getKey, so an alias with no stored value yields the alias's own
        // UTF-8 bytes.
        String var = persistence.readString(alias, alias);
        try {
            return var.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "", e);
        }
        // Reached only if UTF-8 is unsupported, and the Java platform requires UTF-8.
        return null;
    }

    public static Key lowKey(String s) {
        SecretKeySpec secretKeySpec = null;
        try {
            // The string's UTF-8 bytes are used directly as the key material, with no hashing or
            // padding to a fixed length.
            secretKeySpec = new SecretKeySpec(s.getBytes("UTF-8"), "AES");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return secretKeySpec;
    }
}
