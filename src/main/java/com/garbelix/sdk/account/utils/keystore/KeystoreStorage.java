/*
 * Encrypts and decrypts strings with AES/CBC under a key for one alias. The constructor picks a
 * key source by API level and calls its init immediately. encrypt builds a self-describing string:
 * a four-digit length, the Base64 IV of that length, then the ciphertext from AESUtils. decrypt
 * splits that same layout back apart. Both methods fetch the key again through getKey on every
 * call and return null when it is missing.
 */
package com.garbelix.sdk.account.utils.keystore;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.garbelix.util.AESUtils;

import java.security.Key;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

public class KeystoreStorage {
    public final String alias;
    private static final String TAG = "KeystoreStorage";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";
    public IKeyStoreCreator keyStoreCreator;

    public KeystoreStorage(String alias) throws Exception {
        this.alias = alias;
        // API 23 and up keep the AES key in the keystore, API 18 to 22 wrap it with a keystore RSA
        // pair, and older devices get KeyStoreCreatorEmptyImpl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0以上
            keyStoreCreator = new KeyStoreCreatorMarsImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {//4.3以上
            keyStoreCreator = new KeyStoreCreatorJellyImpl();
        } else {//4.3以下不支持
            keyStoreCreator = new KeyStoreCreatorEmptyImpl();
        }
        keyStoreCreator.init();
    }

    /**
     * 创建随机数
     *
     * @param num 生成随机数的长度
     * @return 指定长度的随机数【不含特殊符号】
     */
    public static String createRandomStr(int num) {
        Random random = new SecureRandom();
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < num; i++) {
            // Each character is an uppercase letter, a lowercase letter or a digit, with equal
            // chance; for example 0.5*25+65 = 77.5 rounds to 78, which is 'N'.
            int a = random.nextInt(3);
            switch (a) {
                case 0:
                    str.append(String.valueOf((char) Math.round(random.nextDouble() * 25 + 65)));
                    break;
                case 1:
                    str.append(String.valueOf((char) Math.round(random.nextDouble() * 25 + 97)));
                    break;
                case 2:
                    str.append(String.valueOf(random.nextInt(10)));
                    break;
            }
        }
        return str.toString();
    }

    public String decrypt(Context context, String src) throws Exception {
        Key key = keyStoreCreator.getKey(context, alias);
        if (key == null) {
            return null;
        }
        // The first four characters give the length of the IV text; a 16-byte IV encodes to 24
        // Base64 characters plus the trailing newline that DEFAULT adds, so the prefix is "0025".
        String ivSize = src.substring(0, 4);
        int index = Integer.parseInt(ivSize);
        String aesIv = src.substring(4, 4 + index);
        byte[] iv = Base64.decode(aesIv, Base64.DEFAULT);
        // Everything after the IV text is the ciphertext, in the form AESUtils.encrypt returned
        // it.
        String result = AESUtils.decrypt(CIPHER_ALGORITHM, src.substring(4 + index), key, iv);
        return result;
    }

    public String encrypt(Context context, String src) throws Exception {
        // A fresh random IV on each call means the same text encrypts to a different result each
        // time.
        byte[] iv = generateIv();
        Key key = keyStoreCreator.getKey(context, alias);
        if (key == null) {
            return null;
        }
        String secretStr = AESUtils.encrypt(CIPHER_ALGORITHM, src, key, iv);
        // An empty result from AESUtils is reported as null rather than as a string with no
        // ciphertext.
        if (secretStr == null || secretStr.length() == 0) {
            return null;
        }
        String aesKeyStr = Base64.encodeToString(iv, android.util.Base64.DEFAULT);
        // "%04d" pads to four digits, which limits the IV text to 9999 characters; decrypt reads
        // exactly these four digits back.
        aesKeyStr = String.format(Locale.US, "%04d", aesKeyStr.length()) + aesKeyStr;
        return aesKeyStr + secretStr;
    }

    public static byte[] generateIv() {

        // 16 bytes matches the AES block size that CBC needs for its IV.
        byte[] iv = new byte[16];
        SecureRandom rand = new SecureRandom();
        rand.nextBytes(iv);
        return iv;
    }


}
