/*
 * Reversibly scrambles a lowercase hex string. mix swaps adjacent characters, shifts each hex
 * digit down 12 places in the 16-digit alphabet, then XORs the bytes with a key built from four
 * constant fragments. demix applies the inverse steps in reverse order. Swapping and XOR undo
 * themselves, and a shift of -28 is undone by +28 because both equal 12 modulo 16. Inputs must be
 * lowercase hex of even length, since hex2bin reads digits in pairs.
 */
package com.garbelix.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class SecretKeyHelper {

    private static final String TAG = "SecretKeyHelper";

    /**
     * Each digit's index equals its value, so indexOf and get convert between a hex character and
     * 0..15.
     */
    private static ArrayList<String> HEX_LIST = new ArrayList<>(16);
    private static final String KEY_PART_1 = "f7fb9a081d87f2c";
    private static final String KEY_PART_2 = "eaf0832cfcb65c2ee";
    private static final String KEY_PART_3 = "f7fb9a081d87f2ceaf";
    private static final String KEY_PART_4 = "0832cfcb65c2ee";

    static {
        HEX_LIST.add("0");
        HEX_LIST.add("1");
        HEX_LIST.add("2");
        HEX_LIST.add("3");
        HEX_LIST.add("4");
        HEX_LIST.add("5");
        HEX_LIST.add("6");
        HEX_LIST.add("7");
        HEX_LIST.add("8");
        HEX_LIST.add("9");
        HEX_LIST.add("a");
        HEX_LIST.add("b");
        HEX_LIST.add("c");
        HEX_LIST.add("d");
        HEX_LIST.add("e");
        HEX_LIST.add("f");

    }

    /**
     * 位置交换
     */
    private String swapChars(String originStr) {
        if (TextUtils.isEmpty(originStr)) {
            return "";
        }
        int len = originStr.length();
        if (len == 1) {
            return originStr;
        }
        // end index
        int endIndex = len - 2;
        // For an odd length the last pair would reach past the end, so the loop stops one pair
        // earlier and the final char is appended unchanged: "abcde" gives "ba", "dc", then "e", so
        // "badce".
        int mod = len % 2;
        if (mod != 0) {
            // end index
            endIndex -= 1;
        }

        StringBuilder sb = new StringBuilder("");
        int i = 0;
        while (i <= endIndex) {
            char firstChar = originStr.charAt(i);
            char secondChar = originStr.charAt(i + 1);
            sb.append(secondChar).append(firstChar);
            i += 2;
        }
        if (mod != 0) {
            sb.append(originStr.charAt(len - 1));
        }
        return sb.toString();
    }

    /**
     * 二进制字节数组转16进制字符串
     *
     * @param bytes b
     * @return hex str
     */
    private String bin2hex(byte[] bytes) {
        StringBuilder hexStr = new StringBuilder("");

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns a negative byte into 0..255 before the split into nibbles,
            // so -1 yields "ff" instead of a negative index.
            int hexNumber = bytes[i] & 0xff;
            // high byte
            int highValue = hexNumber >>> 4;
            String highHexStr = HEX_LIST.get(highValue);
            hexStr.append(highHexStr);

            // low byte
            int lowValue = hexNumber & 0xf;
            String lowHexStr = HEX_LIST.get(lowValue);
            hexStr.append(lowHexStr);
        }
        return hexStr.toString();
    }

    /**
     * 16进制字符串转二进制字节数组
     */
    private byte[] hex2bin(String hexStr) {
        int len = hexStr.length();
        // Expects an even length, since an odd length makes charAt(i + 1) throw on the last digit;
        // Character.digit returns -1 for a non-hex char, which corrupts the byte without an error.
        byte[] bin = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bin[i / 2] = (byte) ((Character.digit(hexStr.charAt(i), 16) << 4)
                    + Character.digit(hexStr.charAt(i + 1), 16));
        }
        return bin;
    }

    /**
     * 字偏移
     */
    private String paintChars(String originStr, int num) {
        if (TextUtils.isEmpty(originStr)) {
            return "";
        }

        StringBuilder sb = new StringBuilder("");
        for (int i = 0, j = originStr.length(); i < j; i++) {
            String hex = originStr.substring(i, i + 1);
            // Only lowercase 0-9 and a-f are found in HEX_LIST.
            int index = HEX_LIST.indexOf(hex);
            if (num >= 0) {
                index = index + num;
                // A positive shift wraps by modulo, e.g. 'e' (14) + 28 = 42, and 42 % 16 = 10,
                // which is 'a'.
                index = index % HEX_LIST.size();
            } else {
                // A negative shift is first reduced modulo 16 and then wrapped: with num -28 the
                // offset is 12, so 'a' (10) gives 10 - 12 = -2, which wraps to 16 - 12 + 10 = 14,
                // 'e'.
                int offset = -num % HEX_LIST.size();
                int tmp = index - offset;
                if (tmp < 0) {
                    tmp = HEX_LIST.size() - offset + index;
                }
                index = tmp;

            }

            sb.append(HEX_LIST.get(index));
        }
        return sb.toString();
    }

    /**
     * 异或算法
     *
     * @param hexStr hex str
     **/
    private String xorxor(String hexStr) {

        if (TextUtils.isEmpty(hexStr)) {
            return "";
        }

        StringBuilder secretKeySb = new StringBuilder("");
        secretKeySb.append(paintChars(KEY_PART_1, -28));
        secretKeySb.append(paintChars(KEY_PART_2, -28));
        secretKeySb.append(paintChars(KEY_PART_3, -28));
        secretKeySb.append(paintChars(KEY_PART_4, -28));

        // The four fragments total 64 hex digits, so the key is 32 bytes; input longer than 32
        // bytes runs past keyBytes and throws.
        byte[] keyBytes = hex2bin(secretKeySb.toString());
        byte[] bytes = hex2bin(hexStr);
        byte[] resultBytes = new byte[bytes.length];
        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            // XOR with the same key byte restores the original, which is why demix can reuse this
            // method unchanged.
            resultBytes[i] = (byte) ((keyBytes[i]) ^ (bytes[i]));
        }
        String resultStr = bin2hex(resultBytes);
        return resultStr;
    }

    public String mix(String originStr) {
        // For example, "ab" swaps to "ba", shifts to "fe", and is then XORed with the key's first
        // byte.
        String swapStr = swapChars(originStr);
        String paintStr = paintChars(swapStr, -28);
        String xorStr = xorxor(paintStr);
        return xorStr;
    }

    public String demix(String originStr) {
        // Reverses mix in the opposite order: XOR first, then shift up by 28, then swap, so "fe"
        // shifts to "ba" and swaps back to "ab".
        String xorStr = xorxor(originStr);
        String paintStr = paintChars(xorStr, 28);
        String swapStr = swapChars(paintStr);
        return swapStr;
    }
}
