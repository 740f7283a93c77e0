/*
 * Builds random strings of a given length from one of three alphabets, drawing each character
 * independently from one shared SecureRandom.
 */
package com.garbelix.util;

import java.security.SecureRandom;

public class RandomUtils {
    private static final String NUMBERS = "0123456789";
    private static final String LOWER_CASE_AND_NUMBERS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * 62 characters: upper case, then lower case, then digits.
     */
    private static final String LETTERS_AND_NUMBERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + LOWER_CASE_AND_NUMBERS;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Letters and digits. */
    public static String getRandomStringIncludeNumber(int length) {
        return random(LETTERS_AND_NUMBERS, length);
    }

    public static String getRandomStringIncludeLowCaseAndNumber(int length) {
        return random(LOWER_CASE_AND_NUMBERS, length);
    }

    public static String getRandomNumber(int length) {
        return random(NUMBERS, length);
    }

    private static String random(String chars, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(n) is uniform over 0..n-1, so with the 10 digits each has a one-in-ten
            // chance at each position; a length of 0 or less gives an empty string.
            builder.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return builder.toString();
    }
}
