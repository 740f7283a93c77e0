/*
 * Produces an AES key by wrapping it with an RSA key pair that lives in the AndroidKeyStore.
 * getKey ties the steps together: it makes sure the pair exists for the alias, creates and stores
 * a wrapped random key on first use, then unwraps it on every call. The wrapped key is kept
 * Base64-encoded in the "data" shared preferences. init must run first, because every other method
 * reads the keyStore and x500Principal fields it sets.
 */
package com.garbelix.sdk.account.utils.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Base64;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class KeyStoreCreatorJellyImpl implements IKeyStoreCreator {

    /**
     * Preference key under which the RSA-encrypted, Base64-encoded AES key is stored.
     */
    private static final String AES_KEY = "aes_key";
    /**
     * RSA with PKCS#1 v1.5 padding, used by both encrypt and decrypt so that wrapping and
     * unwrapping match.
     */
    private static final String CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * Used as the algorithm name of the returned SecretKeySpec; KeystoreStorage passes the same
     * transformation string to AESUtils.
     */
    public static final String ALGORITHM = "AES/CBC/PKCS7Padding";
    /**
     * Stays null until init runs; before that containsAlias returns false, and encrypt and decrypt
     * throw when they call getEntry.
     */
    private KeyStore keyStore;
    private X500Principal x500Principal;


    /**
     * Returns false instead of throwing when init has not run or the alias is null or empty.
     */
    public boolean containsAlias(String alias) throws Exception {
        if (keyStore != null && !TextUtils.isEmpty(alias)) {
            return keyStore.containsAlias(alias);
        }
        return false;
    }

    //解密
    public byte[] decrypt(byte[] encrypted, String alias) throws Exception {
        // The cast assumes the alias holds a key pair entry, which is what generateKey creates.
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
        PrivateKey privateKey = privateKeyEntry.getPrivateKey();

        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(encrypted);
    }

    //加密
    public byte[] encrypt(byte[] decrypted, String alias) throws Exception {
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
        // Encrypts with the public key from the entry's certificate, so only the private key held
        // in the keystore can reverse it.
        RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(decrypted);
    }

    public KeyPair generateKey(Context context, String alias) throws Exception {
        // Returns null when the alias already exists, so repeated getKey calls reuse the first
        // pair; getKey ignores the return value.
        if (containsAlias(alias)) {
            return null;
        }
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The certificate is valid from now until 99 years ahead.
        end.add(Calendar.YEAR, 99);
        KeyPairGeneratorSpec spec;
        // Below API 18 no pair is made and null is returned; KeystoreStorage only creates this
        // class from API 18 up.
        if (Build.VERSION.SDK_INT >= 18) {
            spec = new KeyPairGeneratorSpec.Builder(context.getApplicationContext())
                    .setAlias(alias)
                    .setSubject(x500Principal)         //证书信息
                    .setSerialNumber(BigInteger.ONE)    //证书序列号
                    .setStartDate(start.getTime())     //证书开始时间
                    .setEndDate(end.getTime())         //证书结束时间
                    .build();
            KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            keyGenerator.initialize(spec);
            return keyGenerator.generateKeyPair();
        }
        return null;
    }

    @Override
    public Key getKey(Context context, String alias) throws Exception {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String aesKey = sp.getString(AES_KEY, "");
        // Must come before the encrypt and decrypt calls below, which read the pair stored under
        // this alias.
        generateKey(context, alias);
        if (aesKey == null || aesKey.length() == 0) {
            // On first use, 16 random letters or digits become 16 ASCII bytes, a 128-bit key; it
            // is RSA-encrypted and then Base64-encoded before it is saved.
            aesKey = Base64.encodeToString(this.encrypt(KeystoreStorage.createRandomStr(16).getBytes(), alias), Base64.DEFAULT);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(AES_KEY, aesKey);
            editor.apply();
        }
        // Every call unwraps the stored value with the private key and gets the same 16 key bytes
        // back.
        byte[] aesKeyByte = this.decrypt(Base64.decode(aesKey, Base64.DEFAULT), alias);
        return new SecretKeySpec(aesKeyByte, ALGORITHM);
    }

    @Override
    public void init() throws Exception {
        // Opens the Android keystore; load(null) must run before any alias lookup or entry read.
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        x500Principal = new X500Principal("CN=gpc");

    }

}
