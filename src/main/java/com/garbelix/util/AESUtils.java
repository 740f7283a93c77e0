/*
 * Encrypts and decrypts UTF-8 text with a caller-given transformation, key and IV, carrying the
 * cipher text as Base64; the two wrappers fix AES/CBC with PKCS5 padding, build the key from raw
 * bytes and turn any failure into "".
 */
package com.garbelix.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with an explicit IV; texts travel as Base64.
 */
public class AESUtils {
    private static final String TAG = "AESUtils";
    private static final String CBC = "AES/CBC/PKCS5Padding";

    public static String encrypt(String transformation, String src, Key key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        // For AES/CBC the IV must be 16 bytes and the key 16, 24 or 32 bytes, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        return Base64.encodeToString(cipher.doFinal(src.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String transformation, String src, Key key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        // Base64.DEFAULT on decode also accepts text with line breaks, while encrypt emits a
        // single line with NO_WRAP.
        return new String(cipher.doFinal(Base64.decode(src, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /** Returns "" when the data can't be encrypted. */
    public static String encryptAndBase64Encode(String data, byte[] key, byte[] iv) {
        try {
            return encrypt(CBC, data, new SecretKeySpec(key, "AES"), iv);
        } catch (Exception e) {
            LogUtils.e(TAG, "encrypt", e);
            return "";
        }
    }

    /** Returns "" when the data can't be decrypted. */
    public static String decryptBase64EncodeData(String data, byte[] key, byte[] iv) {
        try {
            return decrypt(CBC, data, new SecretKeySpec(key, "AES"), iv);
        } catch (Exception e) {
            LogUtils.e(TAG, "decrypt", e);
            // A failure and a decrypted empty text both come back as "".
            return "";
        }
    }
}
