/*
 * Computes an HMAC-MD5 of a text under a key, both taken as UTF-8 bytes, and renders the 16-byte
 * result as 32 lower-case hex characters.
 */
package com.garbelix.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtils {

    /** HMAC-MD5 of the text with the key, lower-case hex; "" if it can't be computed. */
    public static String hamcMD5(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtils.e("SignatureUtils", "hamcMD5", e);
            // Any exception, a null text or key among them, is logged and turned into an empty
            // string, so callers must treat an empty result as no signature.
            return "";
        }
    }
}
